/*
 * Handles system messages. The paged message list and the mark-as-read request go as JSON via
 * postJsonCall, and the notice-bar list goes as a query map via getWebCall. Each method creates
 * its own ApiNewRetrofitCall and returns its Observable.
 */
package com.android.gfyl.gateway.api;

import com.alibaba.fastjson.JSONObject;
import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.services.ApiNewRetrofitCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class SystemMessageModel {

    private static SystemMessageModel systemMessageModel;

    public static SystemMessageModel getIns() {
        if (systemMessageModel == null) {
            synchronized (SystemMessageModel.class) {
                if (systemMessageModel == null) {
                    systemMessageModel = new SystemMessageModel();
                }
            }
        }
        return systemMessageModel;
    }

    /**
     * 获取消息详情列表
     *
     * @param pageSize
     * @param currentNum
     * @return
     */
    public Observable<Object> getList(int pageSize, int currentNum) {
        JSONObject jsonObject = new JSONObject();
        // The paging values come from the caller under pageSize and currentNum.
        jsonObject.put("pageSize", pageSize);//页面大小
        jsonObject.put("currentNum", currentNum);//当前页
        // unRead is fixed at 0 on every list request.
        jsonObject.put("unRead", 0);
        ApiNewRetrofitCall apiNewRetrofitCall = new ApiNewRetrofitCall();
        return apiNewRetrofitCall.postJsonCall(ConstNewUrl.POST_MESSAGE_LIST, jsonObject);
    }

    /**
     * 消息已读
     *
     * @param noticeIds
     * @param oneKeyRead
     * @return
     */
    public Observable<Object> postRead(List<String> noticeIds, boolean oneKeyRead) {
        JSONObject jsonObject = new JSONObject();
        // noticeIds is put in as a List, which fastjson writes as a JSON array. oneKeyRead is sent
        // next to it exactly as the caller passes it.
        jsonObject.put("noticeIds", noticeIds);//noticeId数组
        jsonObject.put("oneKeyRead", oneKeyRead);
        ApiNewRetrofitCall apiNewRetrofitCall = new ApiNewRetrofitCall();
        return apiNewRetrofitCall.postJsonCall(ConstNewUrl.POST_ONEKEY_READ, jsonObject);
    }

    /**
     * 通知公告列表
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public Observable<Object> getUnReadListBytime(String startTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        // Fixed values: type 3, the first page and 15 items per page. Unlike getList, the page key
        // here is currentPage.
        map.put("type", 3);
        map.put("pageSize", 15);
        map.put("currentPage", 1);
        map.put("showUnRead", true);
        // startTime and endTime are passed as plain strings in whatever format the caller
        // supplies.
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("noticeBar", true);
        ApiNewRetrofitCall apiNewRetrofitCall = new ApiNewRetrofitCall();
        // Uses getWebCall and a path under msx-authentication, unlike the postJsonCall used by the
        // other two methods.
        return apiNewRetrofitCall.getWebCall("/msx-authentication/api/v1/basic/userNoticeList", map);
    }
}
