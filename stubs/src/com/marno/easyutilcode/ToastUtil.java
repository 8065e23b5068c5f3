/*
 * Replacement for easyutilcode's ToastUtil (not served by Maven Central): only the members this
 * project calls, written from its calls.
 */
package com.marno.easyutilcode;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void show(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
