/*
 * One system message with its id, title, text, creation time, a related business id and a read
 * flag. It is Serializable, so it can travel in an Intent or a Bundle.
 */
package com.android.gfyl.gateway.entity;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SystemMessageInfo implements Serializable {
    private String id;
    private String title;
    private String content;
    private String createTime;
    private String businessId;
    /** 是否已读 */
    private boolean state;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBusinessId() {
        return businessId;
    }

    public boolean isState() {
        return state;
    }
}
