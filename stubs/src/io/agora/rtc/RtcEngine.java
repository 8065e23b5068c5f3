/*
 * Stand-in for Agora RTC's RtcEngine (io.agora.rtc:full-sdk is native code that can't load on this
 * JVM), written from this project's calls. An empty app id is refused at create, as the SDK refuses
 * an invalid one. There is no video cloud: joinChannel answers with
 * onJoinChannelSuccess on another thread, and a run or test brings remote users in and out with
 * remoteUserJoined / remoteUserOffline (reported on the caller's thread).
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.concurrent.atomic.AtomicInteger;

public class RtcEngine {
    private static final AtomicInteger nextUid = new AtomicInteger(1000);
    private static volatile RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private volatile String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("invalid app id");
        }
        current = new RtcEngine(handler);
        return current;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Stand-in only: a remote user enters the channel the newest engine is in. */
    public static void remoteUserJoined(int uid) {
        RtcEngine engine = current;
        if (engine != null && engine.channel != null) {
            engine.handler.onUserJoined(uid, 0);
        }
    }

    /** Stand-in only: a remote user leaves (reason 0: quit). */
    public static void remoteUserOffline(int uid) {
        RtcEngine engine = current;
        if (engine != null && engine.channel != null) {
            engine.handler.onUserOffline(uid, 0);
        }
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        // With uid 0 this counts up from 1001, while the SDK assigns one itself.
        final int uid = optionalUid != 0 ? optionalUid : nextUid.incrementAndGet();
        channel = channelName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, uid, 0);
            }
        }).start();
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    /**
     * These calls return 0 and change nothing, while the SDK's apply the setting and can return a
     * negative error.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public void destroy() {
        leaveChannel();
        if (current == this) {
            current = null;
        }
    }
}
