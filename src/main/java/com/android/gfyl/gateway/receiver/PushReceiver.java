/*
 * Handles a push-notification broadcast in a fixed order: it reads h5Path out of the JPush extra
 * JSON and posts it on RxBus, and only then starts MainActivity with every original extra
 * attached.
 */
package com.android.gfyl.gateway.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.gfyl.gateway.activity.MainActivity;
import com.android.gfyl.library.rxbus.Events;
import com.android.gfyl.library.rxbus.RxBus;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * An opened push notification: tells the web screens its h5Path (Events.NOTICE) and opens the
 * launcher with the notification's extras.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras gets an empty Bundle, so getString and putExtras below still
        // work on a real object.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Bundle bundle = new Bundle();
        try {
            // If the extra is absent or is not valid JSON, the catch below swallows the failure
            // and the event goes out with an empty bundle; optString gives an empty string when
            // the key is missing.
            JSONObject obj = new JSONObject(extras.getString(JPushInterface.EXTRA_EXTRA));
            bundle.putString("h5Path", obj.optString("h5Path"));
        } catch (Exception e) {
        }
        RxBus.getInstance().send(Events.NOTICE, bundle);

        Intent launch = new Intent(context, MainActivity.class);
        launch.putExtras(extras);
        // A receiver's Context is not an Activity, so starting an activity from it needs a new
        // task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
