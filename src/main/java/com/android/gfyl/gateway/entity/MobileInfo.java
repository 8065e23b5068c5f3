/*
 * Holds the app image path and a list of module entries. Each MobileData ties an app id to its
 * home page and message page addresses. Fields have getters only, so this class offers no way to
 * change them.
 */
package com.android.gfyl.gateway.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 手机端模块设置：图片路径及各应用的H5地址
 */
public class MobileInfo {
    private String imgPathApp;
    private List<MobileData> mobileData;

    public String getImgPathApp() {
        return imgPathApp;
    }

    public List<MobileData> getMobileData() {
        return mobileData;
    }

    /**
     * 应用模块
     */
    public static class MobileData implements Serializable {
        private String appId;
        /** 应用首页H5地址 */
        private String h5Path;
        /** 应用消息页H5地址 */
        private String messagePath;

        public String getAppId() {
            return appId;
        }

        public String getH5Path() {
            return h5Path;
        }

        public String getMessagePath() {
            return messagePath;
        }
    }
}
