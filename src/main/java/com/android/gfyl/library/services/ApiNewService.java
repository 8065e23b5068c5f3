/*
 * Declares the Retrofit endpoints behind ApiNewRetrofitCall. Every method takes the full request
 * address through @Url, so no paths are fixed here. All methods but exacAnyFilePostW return an
 * Observable of BaseNewEntity<Object>, while exacAnyFilePostW returns a raw Call<ResponseBody>.
 * Overloads of exacGet, exacPost and exacFilePost differ in whether a "token" header is sent or in
 * how multipart parts are supplied.
 */
package com.android.gfyl.library.services;

import com.android.gfyl.library.entity.BaseNewEntity;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiNewService {

    /**
     * A null token makes Retrofit omit the "token" header; query-map values must be non-null or
     * Retrofit throws.
     */
    @GET
    @Headers("Content-Type:application/json")
    Observable<BaseNewEntity<Object>> exacGet(@Header("token")String token, @Url String url, @QueryMap Map<String, Object> options);

    @GET
    @Headers("Content-Type:application/json")
    Observable<BaseNewEntity<Object>> exacWebGet(@Header("Authorization")String token, @Url String url, @QueryMap Map<String, Object> options);

    /**
     * Every header comes from headerMap, with no fixed Content-Type.
     */
    @GET
    Observable<BaseNewEntity<Object>> exacNewGet(@HeaderMap Map<String, String> headerMap, @Url String url, @QueryMap Map<String, Object> options);

    @GET
    @Headers("Content-Type:application/json")
    Observable<BaseNewEntity<Object>> exacGet(@Url String url, @QueryMap Map<String, Object> options);

    @POST
    @Headers("Content-Type:application/json")
    Observable<BaseNewEntity<Object>> exacPost(@Header("token")String token, @Url String url, @Body RequestBody body);

    @POST
    @Headers("Content-Type:application/json")
    Observable<BaseNewEntity<Object>> exacPost(@Url String url, @Body RequestBody body);

    /**
     * Each prebuilt MultipartBody.Part is added as is, so the parts carry their own names.
     */
    @Multipart
    @POST
    Observable<BaseNewEntity<Object>> exacNewPost(@HeaderMap Map<String, String> headerMap, @Url String url, @Part List<MultipartBody.Part> file);

    @FormUrlEncoded
    @POST
    Observable<BaseNewEntity<Object>> exacFromNewPost(@HeaderMap Map<String, String> headerMap, @Url String url, @FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST
    @Headers("Content-Type:application/json")
    Observable<BaseNewEntity<Object>> exacFromPost(@Header("token")String token, @Url String url, @FieldMap Map<String, Object> options);

    /**
     * param becomes a part named "fileType"; each PartMap key becomes a part name, which lets
     * ApiNewRetrofitCall.parseMapKey add a filename.
     */
    @POST
    @Multipart
    Observable<BaseNewEntity<Object>> exacFilePostW(@Header("Authorization")String sign, @Url String url, @Part("fileType") RequestBody param, @PartMap Map<String, RequestBody> params);

    @POST
    @Multipart
    Observable<BaseNewEntity<Object>> exacFilePostI(@Url String url, @Part("token") RequestBody param, @PartMap Map<String, RequestBody> params);

    @POST
    @Multipart
    Observable<BaseNewEntity<Object>> exacFilePost(@Header("token")String token, @Url String url, @Part List<MultipartBody.Part> params);

    @POST
    @Multipart
    Observable<BaseNewEntity<Object>> exacFilePost(@Header("token")String token, @Url String url, @PartMap Map<String, RequestBody> params);

    /**
     * Same request as exacFilePostW, but the caller executes or enqueues the returned Call and
     * reads the raw body.
     */
    @POST
    @Multipart
    Call<ResponseBody> exacAnyFilePostW(@Header("Authorization")String sign, @Url String url, @Part("fileType") RequestBody param, @PartMap Map<String, RequestBody> params);
}
