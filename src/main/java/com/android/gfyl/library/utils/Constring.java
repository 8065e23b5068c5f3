/*
 * Holds shared string constants: a map key for JSON post bodies, an upgrade file name and the
 * build's image path.
 */
package com.android.gfyl.library.utils;

import com.android.gfyl.library.BuildConfig;

public class Constring {

    public static final String LG_COMMON_POST_JSON = "lg.common.post.json";

    /**  升级版本名称*/
    public static final String CT_UPGRADE_SOFTWARE_NAME = "gf_mh.apk";

    public static final String IMAGE_PATH = BuildConfig.IMAGE_PATH;
}
