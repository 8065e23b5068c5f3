/*
 * Fetches the home data, module settings, latest APK version and notices. Each method fills a
 * query map and sends it through getCall on the shared ApiNewRetrofitCall, returning the
 * Observable.
 */
package com.android.gfyl.gateway.api;

import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.services.ApiNewRetrofitCall;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class MainModel {

    private static MainModel mainModel;

    public static MainModel getIns() {
        if (mainModel == null) {
            synchronized (MainModel.class) {
                if (mainModel == null) {
                    mainModel = new MainModel();
                }
            }
        }
        return mainModel;
    }

    /**
     * 调用首页
     *
     * @return
     */
    public Observable<Object> home() {
        Map<String, Object> map = new HashMap<>();
        // Fixed values on every home call: pageSize 100 and resource 2. The caller cannot change
        // either.
        map.put("pageSize", 100);
        map.put("resource", 2);
        return ApiNewRetrofitCall.getIns().getCall(ConstNewUrl.GET_HOME, map);
    }

    /**
     * 调用首页模块设置
     *
     * @return
     */
    public Observable<Object> showModule() {
        Map<String, Object> map = new HashMap<>();
        // There are no parameters, but an empty map is still passed to getCall.
        return ApiNewRetrofitCall.getIns().getCall(ConstNewUrl.GET_SHOW_MODULE, map);
    }

    /**
     * 获取最新apk版本
     *
     * @param versionCode
     * @return
     */
    public Observable<Object> apkCheck(int versionCode) {
        Map<String, Object> map = new HashMap<>();
        // The caller's int versionCode is sent under the key version.
        map.put("version", versionCode);
        return ApiNewRetrofitCall.getIns().getCall("/msx-file/api/v1/file/apkVersionCheck", map);
    }

    /**
     * 消息公告列表
     *
     * @param pageSize
     * @return
     */
    public Observable<Object> noticeList(int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageSize", pageSize);
        // Always asks for page 1, so only pageSize decides how many notices come back.
        map.put("currentNum", 1);
        return ApiNewRetrofitCall.getIns().getCall("/api/v1/getNoticeList", map);
    }

    /**
     * 消息公告详情
     *
     * @param id
     * @return
     */
    public Observable<Object> noticeDetail(String id) {
        Map<String, Object> map = new HashMap<>();
        // The notice id is the only query parameter.
        map.put("id", id);
        return ApiNewRetrofitCall.getIns().getCall("/api/v1/getNoticeDetail", map);
    }

}
