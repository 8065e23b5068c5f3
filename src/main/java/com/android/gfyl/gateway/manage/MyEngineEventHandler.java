/*
 * Passes RTC engine events on to any number of registered listeners. mRtcEventHandler is one
 * engine event handler, and each of its five overrides loops over the current listeners and
 * forwards the same arguments to each. Listeners are kept as the keys of a concurrent map, so
 * adding or removing one during a dispatch does not throw, and registering the same listener twice
 * keeps only one entry.
 */
package com.android.gfyl.gateway.manage;

import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

public class MyEngineEventHandler {
    /**
     * Used as a set: the value is always 0 and only the keys matter. ConcurrentHashMap rejects
     * null keys, so adding a null handler throws.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The key view is weakly consistent, so a listener added during this loop may or may
            // not receive the event.
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }
        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.d("loginVideo","onUserJoined: "+uid);
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserJoined(uid, elapsed);
            }
        }
        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }
        }
        @Override
        public void onLastmileQuality(int quality) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLastmileQuality(quality);
            }
        }
        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLastmileProbeResult(result);
            }
        }
    };
    public void addEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.put(handler, 0);
    }
    public void removeEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.remove(handler);
    }
}
