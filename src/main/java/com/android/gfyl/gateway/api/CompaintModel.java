/*
 * Builds requests for the suggestion and complaint service. A lazily created shared instance turns
 * a ComplaintInfo, or a single string, into a fastjson body or a query map. It hands that to the
 * shared ApiNewRetrofitCall and returns the Observable it gives back.
 */
package com.android.gfyl.gateway.api;

import com.alibaba.fastjson.JSONObject;
import com.android.gfyl.gateway.entity.ComplaintInfo;
import com.android.gfyl.library.services.ApiNewRetrofitCall;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class CompaintModel {

    private static CompaintModel compaintModel;

    /**
     * Double-checked lazy creation. The lock is LoginModel's class object, so this method shares
     * that monitor with LoginModel.getIns.
     */
    public static CompaintModel getIns() {
        if (compaintModel == null) {
            synchronized (LoginModel.class) {
                if (compaintModel == null) {
                    compaintModel = new CompaintModel();
                }
            }
        }
        return compaintModel;
    }

    /**
     * 新增诉求或建议
     *
     * @param complaintInfo
     * @return
     */
    public Observable<Object> addSuggestAdvice(ComplaintInfo complaintInfo) {
        // Each ComplaintInfo getter fills one of seven body keys. Renaming a key here changes the
        // field the endpoint receives.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("contactDept", complaintInfo.getContactDept());//联系部门
        jsonObject.put("contactPhone", complaintInfo.getContactPhone());//联系方式
        jsonObject.put("contactUser", complaintInfo.getContactUser());//联系人
        jsonObject.put("content", complaintInfo.getContent());//内容
        jsonObject.put("imgUrl", complaintInfo.getImgUrl());//图片
        jsonObject.put("reason", complaintInfo.getReason());//事由
        jsonObject.put("type", complaintInfo.getType());//类型
        return ApiNewRetrofitCall.getIns().postJsonCall("/api/v1/suggest/addSuggestAdvice", jsonObject);

    }

    /**
     * 获取类型字典
     *
     * @param type
     * @return
     */
    public Observable<Object> getSuggestDic(String type) {
        Map<String, Object> map = new HashMap<>();
        // The dictionary type is sent as the only query parameter.
        map.put("type", type);
        return ApiNewRetrofitCall.getIns().getCall("/api/v1/suggest/getSuggestDic", map);


    }

    /**
     * 获取我的历史列表
     *
     * @param contactUser
     * @return
     */
    public Observable<Object> getSuggestList(String contactUser) {
        Map<String, Object> map = new HashMap<>();
        // The history is filtered by this string, the same kind of value that addSuggestAdvice
        // sends as contactUser.
        map.put("contactUser", contactUser);
        return ApiNewRetrofitCall.getIns().getCall("/api/v1/suggest/getSuggestList", map);
    }
}
