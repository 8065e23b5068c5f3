/*
 * Serves the profile features: basic and detailed user info, logout, password and profile changes,
 * and a document list. Each method builds a query map or fastjson body and returns the Observable
 * from ApiNewRetrofitCall.
 */
package com.android.gfyl.gateway.api;

import com.alibaba.fastjson.JSONObject;
import com.android.gfyl.gateway.entity.UserInfo;
import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.services.ApiNewRetrofitCall;
import com.android.gfyl.library.utils.SpfManager;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class MineModel {

    private static MineModel mineModel;

    public static MineModel getIns() {
        if (mineModel == null) {
            synchronized (MineModel.class) {
                if (mineModel == null) {
                    mineModel = new MineModel();
                }
            }
        }
        return mineModel;
    }

    /**
     * 获取个人信息
     */
    public Observable<Object> getPeronal() {
        Map<String, Object> map = new HashMap<>();
        // Uses its own new ApiNewRetrofitCall instance instead of the shared getIns one.
        ApiNewRetrofitCall apiNewRetrofitCall = new ApiNewRetrofitCall();
        return apiNewRetrofitCall.getCall(ConstNewUrl.GET_SELFINFO, map);
    }

    /**
     * 退出登录
     */
    public Observable<Object> getLogout() {
        Map<String, Object> map = new HashMap<>();
        // Logout goes through getCall with an empty map.
        return ApiNewRetrofitCall.getIns().getCall(ConstNewUrl.POST_LOGIN_OUT, map);
    }

    /**
     * 修改密码
     *
     * @return
     */
    public Observable<Object> changePassword(String oldPassWord, String newPassWord, String reNewPassWord) {
        JSONObject jsonObject = new JSONObject();
        // All three strings are sent as given. No check that password and rePassword match is done
        // here.
        jsonObject.put("oldPassword", oldPassWord);
        jsonObject.put("password", newPassWord);
        jsonObject.put("rePassword", reNewPassWord);
        return ApiNewRetrofitCall.getIns().postJsonCall(ConstNewUrl.POST_CHANGE_PWD, jsonObject);
    }

    /**
     * 获取个人详细信息
     */
    public Observable<Object> getUserInfo() {
        Map<String, Object> map = new HashMap<>();
        // The user id is read from the login bean kept in SpfManager, so a login must be stored
        // before this call.
        map.put("id", SpfManager.getSpfManager().getLoginBean().getUserId());
        return ApiNewRetrofitCall.getIns().getCall("/api/v1/account/get", map);
    }

    //修改用户信息
    public Observable<Object> changeUserInfo(UserInfo userInfo) {
        JSONObject jsonObject = new JSONObject();
        // Only id, name, phone and address go into the body. Any other UserInfo fields are not
        // sent.
        jsonObject.put("id", userInfo.getId());
        jsonObject.put("name", userInfo.getName());
        jsonObject.put("phone", userInfo.getPhone());
        jsonObject.put("address", userInfo.getAddress());
        return ApiNewRetrofitCall.getIns().postJsonCall("/api/v1/account/editInfo", jsonObject);
    }
    //调证件图
    public Observable<Object> getImage() {
        Map<String, Object> map = new HashMap<>();
        // Every filter is written into the path's query string, so the map stays empty. Changing
        // the page or document type means editing this path.
        return ApiNewRetrofitCall.getIns().getCall("/api/v1/doc/docList?timeType=0&pageSize=10&currentNum=1&search=&docTypeId=9D1EC874BDF94EE0A1839E7A53E19BBC&type=1",map);
    }


}
