/*
 * Application class that sets up shared services once per process: it keeps the application
 * context in a static field, initialises the preference and toast helpers, installs a StrictMode
 * VM policy and starts the image loader. attachBaseContext installs MultiDex before onCreate runs.
 * Under memory pressure it clears Glide's memory cache when the UI is hidden and passes every trim
 * level on to Glide.
 */
package com.android.gfyl.gateway.module;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.gfyl.library.utils.LoadImageUtils;
import com.android.gfyl.library.utils.SpfManager;
import com.bumptech.glide.Glide;
import com.marno.easyutilcode.ToastUtil;

public class GFAPP extends MultiDexApplication {
    /**
     * Set in onCreate, so it stays null until the application has been created.
     */
    public static Context mContext;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();
        mContext=getApplicationContext();

        // SpfManager is initialised with this application here, before any screen reads the stored
        // login data.
        SpfManager.getSpfManager().initSpf(this);
        ToastUtil.init(mContext);

        cameraConfig();

        LoadImageUtils.initImageLoader(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void cameraConfig(){
        // Installs an empty VM policy so file:// URIs can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    private static final int PENDING_REQUEST = 0;
    private static final int ONE_Miniute = 1000*10;


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // When the UI is hidden the whole memory cache is dropped, and trimMemory below still
            // runs for the same level.
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);

    }
}
