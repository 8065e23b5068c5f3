/*
 * Listener for a set of Agora RTC engine events: joining a channel, remote users joining or going
 * offline, and last-mile network quality and probe results.
 */
package com.android.gfyl.gateway.manage;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 视频通话引擎的回调，MyEngineEventHandler 转发给各个监听者
 */
public interface AGEventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);
}
