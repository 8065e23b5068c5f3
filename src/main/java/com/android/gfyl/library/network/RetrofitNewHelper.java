/*
 * Lazily builds one shared Retrofit instance over an OkHttp client with 60-second timeouts and the
 * logging interceptor, using Gson for bodies and RxJava call adapters. Service interfaces come
 * from create, which first calls getIns so that sRetrofit has been set.
 */
package com.android.gfyl.library.network;

import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.services.ApiNewService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitNewHelper {
    private static String URL_BASE = BuildConfig.BASE_URL;
    private static volatile Retrofit sRetrofit;
    private static volatile RetrofitNewHelper sHelper;
    private OkHttpClient okHttpClient;
    private static final int DEFAULT_TIMEOUT = 60;
    private RetrofitNewHelper() {
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new RetrofitLogInterceptor())
                .build();
        // sRetrofit is static but assigned in the constructor, so it stays null until getIns has
        // run once.
        sRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(URL_BASE)
                .build();

    }

    public static RetrofitNewHelper getIns() {
        // Double-checked locking; volatile on sHelper keeps other threads from seeing a partly
        // built helper.
        if (sHelper == null) {
            synchronized (RetrofitNewHelper.class) {
                if (sHelper == null) {
                    sHelper = new RetrofitNewHelper();
                }
            }
        }
        return sHelper;
    }

    public static <T> T create(Class<T> tClass) {
        getIns();
        return sRetrofit.create(tClass);
    }

    /**
     * Each call asks Retrofit for a new service proxy rather than reusing one.
     */
    public ApiNewService setNewApiService() {
        return create(ApiNewService.class);
    }
}
