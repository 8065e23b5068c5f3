/*
 * One notice, as parsed by Gson in the notice list and detail screens; all fields are read-only
 * here.
 */
package com.android.gfyl.gateway.entity;

/**
 * 通知公告
 */
public class NoticInfo {
    private String id;
    private String title;
    private String publishTime;
    /** 公告内容，详情返回 */
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }
}
