/*
 * Loads a URL into an ImageView through Glide with its default caching and sizing, since no
 * request options are set.
 */
package com.android.gfyl.gateway.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideLoadUtil {

    /**
     * 用Glide把网络图片加载到ImageView
     */
    public static void loadCommonImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }
}
