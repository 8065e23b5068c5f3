/*
 * Wraps the Universal Image Loader singleton. initImageLoader must run once before LoadImage, and
 * it makes memory and disk caching the default for every display call.
 */
package com.android.gfyl.library.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * @desc 网络图片加载（Universal Image Loader）
 */
public class LoadImageUtils {

    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void LoadImage(ImageView imageView, String url) {
        // Loading is asynchronous, and the image is set on the view when it arrives.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
