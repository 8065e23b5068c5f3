package com.android.gfyl.gateway.utils;

/**
 * 网关接口地址（接在 BuildConfig.BASE_URL 之后）
 */
public class ConstNewUrl {
    /** 登录 */
    public static final String POST_LOGIN = "/api/v1/login";
    /** 退出登录 */
    public static final String POST_LOGIN_OUT = "/api/v1/logout";
    /** 修改密码 */
    public static final String POST_CHANGE_PWD = "/api/v1/account/changePassword";
    /** 首页应用 */
    public static final String GET_HOME = "/api/v1/home";
    /** 手机端模块设置 */
    public static final String GET_SHOW_MODULE = "/api/v1/showModule";
    /** 个人信息 */
    public static final String GET_SELFINFO = "/api/v1/account/selfInfo";
    /** 消息列表 */
    public static final String POST_MESSAGE_LIST = "/api/v1/message/list";
    /** 消息已读（按id或一键已读） */
    public static final String POST_ONEKEY_READ = "/api/v1/message/read";
}
