/*
 * Holds one home-page group: a tag and the apps listed under it as ListInfo items. Only the inner
 * ListInfo is Serializable, so a single app can go into an Intent extra or a Bundle, while the
 * group itself cannot.
 */
package com.android.gfyl.gateway.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 首页应用分组：标签及其应用
 */
public class HomeInfo {
    private String tag;
    private List<ListInfo> list;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    /**
     * 首页应用
     */
    public static class ListInfo implements Serializable {
        /**
         * Each app carries its own tag besides the group's tag.
         */
        private String tag;
        private String appName;
        private boolean enable;
        private String scope;
        private String appId;
        /** 应用图标，base64 */
        private String appAvatar;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppAvatar() {
            return appAvatar;
        }
    }
}
