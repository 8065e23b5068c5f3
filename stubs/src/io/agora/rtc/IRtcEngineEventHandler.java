/*
 * Stand-in for Agora RTC's IRtcEngineEventHandler (io.agora.rtc:full-sdk is native code that can't
 * load on this JVM), written from this project's calls: the callbacks RtcEngine reports.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    /**
     * Empty here, while the SDK's result carries probe fields such as rtt.
     */
    public static class LastmileProbeResult {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }
}
