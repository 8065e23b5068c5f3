/*
 * Builds the login, push-registration and sign-up requests through the shared ApiNewRetrofitCall,
 * and each returns its Observable. login and regist send fastjson bodies via postNoSign, while
 * register sends a query map via getCall.
 */
package com.android.gfyl.gateway.api;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.services.ApiNewRetrofitCall;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import rx.Observable;

public class LoginModel {

    private static LoginModel loginModel;

    public static LoginModel getIns() {
        if (loginModel == null) {
            synchronized (LoginModel.class) {
                if (loginModel == null) {
                    loginModel = new LoginModel();
                }
            }
        }
        return loginModel;
    }

    /**
     * 登录
     *
     * @param username
     * @param password
     * @return
     */
    public Observable<Object> login(String username, String password) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", username);
        jsonObject.put("password", password);
        // Each call sends a new random UUID with its hyphens removed, so the 36-character form
        // becomes 32 hex characters.
        jsonObject.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        return ApiNewRetrofitCall.getIns().postNoSign(ConstNewUrl.POST_LOGIN, jsonObject);
    }

    /**
     * 把推送的registrationId 传给后台
     *
     * @param registrationId
     * @return
     */
    public Observable<Object> register(String registrationId) {
        Map<String, Object> map = new HashMap<>();
        // platform is fixed at 0 for every registration.
        map.put("platform", 0);
        map.put("registrationId", registrationId);
        return ApiNewRetrofitCall.getIns().getCall("/push/register", map);
    }

    public Observable<Object> regist(String name,int sex,String account,String password) {
        // Only the sex value is logged, under the tag >>>>s.
        Log.d(">>>>s", "" + sex);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name",name);
        jsonObject.put("sex",sex);
        jsonObject.put("account",account);
        jsonObject.put("password",password);

        return ApiNewRetrofitCall.getIns().postNoSign("/api/v1/account/regist", jsonObject);
    }

}
