/*
 * Wraps the Retrofit service with one entry point per request style: query GETs, JSON POSTs and
 * multipart file uploads. Each method normalises its inputs, usually reads the session token from
 * SpfManager, and builds request bodies with OkHttp. It then calls the matching ApiNewService
 * method obtained through RetrofitNewHelper and passes the resulting Observable through the
 * inherited transform before returning it. Most methods prefix the relative url with
 * BuildConfig.BASE_URL, but postNewFileCall and postImageFileCall pass it unchanged.
 */
package com.android.gfyl.library.services;

import com.alibaba.fastjson.JSONObject;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.network.BaseNewRepository;
import com.android.gfyl.library.network.RetrofitNewHelper;
import com.android.gfyl.library.utils.CommonUtils;
import com.android.gfyl.library.utils.Constring;
import com.android.gfyl.library.utils.SpfManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class ApiNewRetrofitCall extends BaseNewRepository {
    /**
     * Single shared instance, volatile so the double-checked creation in getIns publishes a fully
     * built object to other threads.
     */
    private static volatile ApiNewRetrofitCall apiRetrofitCall;

    /**
     * Lazily creates the instance; the second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static ApiNewRetrofitCall getIns() {
        if (apiRetrofitCall == null) {
            synchronized(ApiNewRetrofitCall.class) {
                if (apiRetrofitCall == null) {
                    apiRetrofitCall = new ApiNewRetrofitCall();
                }
            }
        }
        return apiRetrofitCall;
    }

    /**
     * Sends a GET with the stored token in the "token" header; a null map becomes empty, and map
     * values must be non-null because Retrofit rejects null query-map values. When no token is
     * stored it stays null and Retrofit leaves the header out.
     */
    public Observable<Object> getCall(String url, Map<String, Object> objectMap){
        String token = null;
        if (objectMap == null)objectMap = new HashMap<>();
        if (SpfManager.getSpfManager() != null)token = SpfManager.getSpfManager().getToken();
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacGet(token, BuildConfig.BASE_URL + url, objectMap));
    }

    /**
     * Same as getCall, but the token travels in the "Authorization" header through exacWebGet.
     */
    public Observable<Object> getWebCall(String url, Map<String, Object> objectMap){
        String token = null;
        if (objectMap == null)objectMap = new HashMap<>();
        if (SpfManager.getSpfManager() != null)token = SpfManager.getSpfManager().getToken();
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacWebGet(token, BuildConfig.BASE_URL + url, objectMap));
    }

    /**
     * GET with no token header, through the two-argument exacGet overload.
     */
    public Observable<Object> getNoSign(String url, Map<String, Object> objectMap){
        if (objectMap == null)objectMap = new HashMap<>();
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacGet(BuildConfig.BASE_URL + url, objectMap));
    }

    /**
     * Posts jsonObject, which must not be null, as a UTF-8 JSON body with the stored token in the
     * "token" header; the body text is the object's keys re-read in sorted order by
     * CommonUtils.getSort, held briefly in the map under LG_COMMON_POST_JSON.
     */
    public Observable<Object> postJsonCall(String url, JSONObject jsonObject){
        String token = null;
        Map<String, String> headers = new HashMap<>();
        headers.put(Constring.LG_COMMON_POST_JSON, CommonUtils.getSort(jsonObject).toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), headers.get(Constring.LG_COMMON_POST_JSON).toString());
        if (SpfManager.getSpfManager() != null) token = SpfManager.getSpfManager().getToken();
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacPost(token, BuildConfig.BASE_URL + url, body));
    }

    /**
     * Same body construction as postJsonCall, posted without a token header.
     */
    public Observable<Object> postNoSign(String url, JSONObject jsonObject){
        Map<String, String> headers = new HashMap<>();
        headers.put(Constring.LG_COMMON_POST_JSON, CommonUtils.getSort(jsonObject).toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), headers.get(Constring.LG_COMMON_POST_JSON).toString());
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacPost(BuildConfig.BASE_URL + url, body));
    }

    /**
     * Uploads one file as multipart, reading "Authorization" (a String sent as that header),
     * "param" (a String sent as the "fileType" text part) and "file" (a File, required because its
     * name is read) from map. The url is passed as given.
     */
    public Observable<Object> postNewFileCall(String url, Map<String, Object> map){
        if (map == null)map = new HashMap<>();
        String authorization = (String) map.get("Authorization");
        String param = (String) map.get("param");
        File imageOpen = (File) map.get("file");
        RequestBody requestFile =  RequestBody.create(MediaType.parse("multipart/form-data"), imageOpen);
        Map<String, RequestBody> bodyMap = new HashMap<>();
        bodyMap.put(parseMapKey("files", imageOpen.getName()), requestFile);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacFilePostW(authorization, url, body, bodyMap));
    }

    /**
     * Uploads map's "file" under part name "file", sending the stored token as a text part named
     * "token" rather than a header; a missing token becomes an empty part.
     */
    public Observable<Object> postImageFileCall(String url, Map<String, Object> map){
        if (map == null)map = new HashMap<>();
        File imageOpen = (File) map.get("file");
        RequestBody requestFile =  RequestBody.create(MediaType.parse("multipart/form-data"), imageOpen);
        Map<String, RequestBody> bodyMap = new HashMap<>();
        bodyMap.put(parseMapKey("file", imageOpen.getName()), requestFile);
        String token = null;
        if (SpfManager.getSpfManager() != null)token = SpfManager.getSpfManager().getToken();
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), token == null ? "" : token);
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacFilePostI(url, body, bodyMap));
    }

    public Observable<Object> postFileCall(String url, Map<String, Object> map){
        if (map == null)map = new HashMap<>();
        File imageOpen = (File) map.get("file");
        // map must hold "file" and a "type" media type string, since toString is called on it; the
        // parts list goes to the List overload of exacFilePost with the token in the "token"
        // header.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //给builder添加一个表单参数
        RequestBody file_body = RequestBody.create(MediaType.parse(map.get("type").toString()), imageOpen);
        builder.addFormDataPart("file", imageOpen.getName(), file_body);
        String token = null;
        if (SpfManager.getSpfManager() != null)token = SpfManager.getSpfManager().getToken();
        return transform(RetrofitNewHelper.getIns().setNewApiService().exacFilePost(token, BuildConfig.BASE_URL + url, builder.build().parts()));
    }

    public static String parseMapKey(String contentDisposition, String fileName) {
        return contentDisposition + "\"; filename=\"" + fileName;
    }

}
