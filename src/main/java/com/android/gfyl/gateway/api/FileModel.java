/*
 * Uploads files in two styles. uploadFile and uploadImageFile pack a File into a map for
 * ApiNewRetrofitCall and return its Observable. uploadFileT builds the multipart parts itself,
 * enqueues a Retrofit call through RetrofitNewHelper, and reports the outcome as one err/data JSON
 * string through a JsBridge CallBackFunction.
 */
package com.android.gfyl.gateway.api;

import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.network.RetrofitNewHelper;
import com.android.gfyl.library.services.ApiNewRetrofitCall;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;

public class FileModel {

    private static volatile FileModel fileModel;

    /**
     * Double-checked lazy creation. The volatile field stops other threads from seeing a
     * half-built instance.
     */
    public static FileModel getIns() {
        if (fileModel == null) {
            synchronized (FileModel.class) {
                if (fileModel == null) {
                    fileModel = new FileModel();
                }
            }
        }
        return fileModel;
    }


    /**
     * The file, authorization and file type all travel in one map, so postNewFileCall must separate
     * the file part from the header-like values.
     */
    public Observable<Object> uploadFile(File file, String url, String authorization, String fileType) {
        Map<String, Object> map = new HashMap<>();
        //file是上传文件
        map.put("file", file);
        map.put("Authorization", authorization);
        map.put("param", fileType);


        // A new ApiNewRetrofitCall is created for this call instead of using the shared getIns
        // instance.
        ApiNewRetrofitCall apiNewRetrofitAction = new ApiNewRetrofitCall();
        return apiNewRetrofitAction.postNewFileCall(url, map);
    }
    /**
     * Works by callback rather than Observable. The method returns at once, and mCallBackFunction
     * is called later with a single JSON string.
     */
    public void uploadFileT(String keyName ,File file, String url, String token, String attachType, CallBackFunction mCallBackFunction) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // file对应服务器端的参数，file.getName()是文件名字
        Map<String, RequestBody> paramsMap = new HashMap<>();
        // The part's map key carries both the field name and the file name, built by parseMapKey.
        paramsMap.put(parseMapKey(keyName, file.getName()),requestBody);
        // attachType travels as a separate text/plain part next to the file part.
        RequestBody textPlain = RequestBody.create(MediaType.parse("text/plain"), attachType);
        Call<ResponseBody> responseBodyCall = RetrofitNewHelper.getIns().setNewApiService().exacAnyFilePostW(token, url, textPlain, paramsMap);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // Retrofit also calls onResponse for non-2xx replies, so the receiver must
                    // check code. In those cases body() is null and the body key is left out.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code",response.code());
                    jsonObject.put("message",response.message());
                    if(!CommonUtils.isNull(response.body()))
                        jsonObject.put("body",response.body().string());
                    jsonObject.put("headers",response.headers());

                    JSONObject resultObject = new JSONObject();
                    // On success, err is blank and data holds the code, message, body text and
                    // headers.
                    resultObject.put("err","");
                    resultObject.put("data",jsonObject);
                    mCallBackFunction.onCallBack(resultObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Read or JSON errors are sent on to onFailure, so the bridge still gets a
                    // reply in the err form.
                    onFailure(call, e);
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // If building this JSON throws, the exception is only printed and the callback is
                // never called.
                JSONObject resultObject = new JSONObject();
                try {
                    resultObject.put("err",t.getMessage());
                    resultObject.put("data","");
                    mCallBackFunction.onCallBack(resultObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        });

    }
    /**
     * Example: keyName "file" with fileName "a.png" gives file"; filename="a.png. Placed inside a
     * quoted name attribute, this makes the header read name="file"; filename="a.png".
     */
    public static String parseMapKey(String a,String fileName){
        return a+"\"; filename=\""+fileName;
    }

    public Observable<Object> uploadImageFile(File file) {
        Map<String, Object> map = new HashMap<>();
        //file是上传文件
        map.put("file", file);
        // Images always go to the fixed uploadImg path under the key file, without the
        // authorization or type values that uploadFile adds.
        return  ApiNewRetrofitCall.getIns().postImageFileCall("/api/v1/img/uploadImg",  map);
    }
}
