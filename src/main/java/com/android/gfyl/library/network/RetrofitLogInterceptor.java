/*
 * OkHttp interceptor that stamps each request with a platform header and logs the request, full
 * response text and round-trip time. The body can be read only once, so it is buffered into a
 * string and a fresh body is rebuilt from it before returning.
 */
package com.android.gfyl.library.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RetrofitLogInterceptor implements Interceptor {
    public static String TAG = "RetrofitLogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // header replaces any existing platform value rather than adding a second one.
        Request build = request
                .newBuilder()
                .header("platform", "android")
                .build();
        // Duration spans only proceed; reading the body string happens after t2 and is excluded.
        long t1 = System.currentTimeMillis();
        Response response = chain.proceed(build);

        ResponseBody responseBody = response.body();
        long t2 = System.currentTimeMillis();


        long duration  = t2-t1;

        MediaType mediaType = responseBody.contentType();
        final String string = responseBody.string();

        Log.e(TAG, "请求地址：| " + request.toString()
                        + "请求体返回：| Response:" + string
                        + "间歇时间：|duration=" + duration);

        // 响应体已被读取，需重新构建后返回
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, string))
                .build();
    }
}
