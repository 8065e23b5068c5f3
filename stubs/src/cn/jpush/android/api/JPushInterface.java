/*
 * Stand-in for the JPush push service's JPushInterface (not served by Maven Central), written from
 * this project's calls: no push cloud; it keeps the registration id, the alias and whether push is
 * stopped, so a run or test can see what the app asked.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** The alias last set, null once deleted. */
    public static volatile String alias;
    private static volatile boolean stopped;

    /** Stable for an install: derived from the package name. */
    public static String getRegistrationID(Context context) {
        return String.format("1a%016x", (long) context.getPackageName().hashCode() & 0xffffffffL);
    }

    /**
     * Takes effect at once with no result callback; real JPush sets the alias asynchronously.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
