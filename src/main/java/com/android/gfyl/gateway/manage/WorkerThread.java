/*
 * Runs the Agora engine on a dedicated Looper thread. run() prepares the looper, creates the
 * message handler, tries to create the engine and then sets mReady. Callers must start() the
 * thread and call waitForReady() before configEngine, preview or joinChannel, because those read
 * mWorkerHandler. Each of those methods, when called from another thread, packs its arguments into
 * a Message and returns, and the handler calls the same method again on this thread, where the
 * engine work is done.
 */
package com.android.gfyl.gateway.manage;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 通信多线程工具类
 */
public class WorkerThread extends Thread {

    /**
     * Static and shared by every worker; passed as the app id to RtcEngine.create.
     */
    public static String APPID = "YOUR_AGORA_APP_ID";//声网
    /**
     * Treated as absent when empty: joinChannel replaces an empty value with null before joining.
     */
    public static String VIDEO_TOKEN = "";//声网

    /**
     * Message codes for the handler; the +2 and +4 offsets only keep the three values distinct.
     */
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;

    private static final int ACTION_WORKER_CONFIG_ENGINE = ACTION_WORKER_JOIN_CHANNEL + 2;

    private static final int ACTION_WORKER_PREVIEW = ACTION_WORKER_JOIN_CHANNEL + 4;
    /** 上下文对象 */
    Context mContext;

    /** Worker Thread Runnable Handler */
    private WorkerThreadHandler mWorkerHandler;

    /** Agora 引擎初始化控制 */
    private volatile boolean mReady;
    /** Agora 核心 Rtc 引擎 */
    private RtcEngine mRtcEngine;

    /**
     * Made in the constructor so its callback object exists before run() creates the engine with
     * it.
     */
    private MyEngineEventHandler mEngineEventHandler;

    /**
     * 构造函数
     *
     * @param context 初始化 Agora 引擎所需的外部上下文信息
     */
    public WorkerThread(Context context) {
        this.mContext = context;

        mEngineEventHandler = new MyEngineEventHandler();
    }

    /**
     * 工作线程的入口
     */
    @Override
    public void run() {

        // Must come before the handler is built, since a Handler made without a looper argument
        // binds to the current thread's looper.
        Looper.prepare();

        mWorkerHandler = new WorkerThreadHandler(this);

        ensureRtcEngineReadyLock();

        // Set only after the engine creation attempt, so waitForReady returns once mWorkerHandler
        // has been assigned and mRtcEngine made (it stays null when creation failed).
        mReady = true;

        // Blocks here processing posted messages for the rest of the thread's life.
        Looper.loop();
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Rtc 引擎事件处理器
     *
     * @return 返回实例对象
     */
    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public void configEngine() {
        // Called from another thread, the request is queued and the method returns at once; the
        // handler calls it again here.
        if (Thread.currentThread() != this) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            envelop.obj = new Object[]{};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        // Without an engine the configuration is skipped silently.
        if (ensureRtcEngineReadyLock() == null) {
            return;
        }
        // Encodes at 1280x720 and 24 fps, with orientation following the capture.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    /** 等待 Agora 引擎初始化完成 */
    public final void waitForReady() {
        // Polls every 20 ms; an interrupt is only printed and polling goes on, and mReady is
        // volatile so the write in run() is seen here.
        while (!mReady) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("", "wait for " + WorkerThread.class.getSimpleName());
        }
    }

    /** 初始化Agora core引擎服务 */
    private RtcEngine ensureRtcEngineReadyLock() {
        // The engine is created at most once; a failed creation returns null and is tried again on
        // the next call. Channel profile 0 is used with video and dual-stream mode on, so remote
        // users can subscribe to a lower-quality stream.
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(mContext, APPID, mEngineEventHandler.mRtcEventHandler);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            mRtcEngine.setChannelProfile(0);
            mRtcEngine.enableVideo();
            mRtcEngine.enableDualStreamMode(true);
        }
        return mRtcEngine;
    }



    /**
     * 开启/关闭本地视频预览
     *
     * @param start true：开启预览 ，false：关闭预览
     * @param view  surfaceview
     * @param uid   本地uid
     */
    public final void preview(boolean start, SurfaceView view, int uid) {
        if (Thread.currentThread() != this) {
            Message msg = new Message();
            msg.what = ACTION_WORKER_PREVIEW;
            // Boxed in the order start, view, uid, which the handler unpacks by index.
            msg.obj = new Object[]{start, view, uid};

            mWorkerHandler.sendMessage(msg);
            return;
        }

        if (ensureRtcEngineReadyLock() == null) {
            return;
        }

        // Stopping only stops the preview; local video stays enabled.
        if (start) {
            mRtcEngine.enableLocalVideo(true);
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, 1, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    /**
     * Probes the default camera by opening it and releasing it at once; any exception counts as
     * unusable.
     */
    public boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            // 没有后置摄像头时open返回null
            canUse = mCamera != null;
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            // Released only when opening succeeded, leaving the camera free afterwards.
            mCamera.release();
            mCamera = null;
        }
        return canUse;
    }

    /**
     * 加入房间
     *
     * @param channelName 房间名
     * @param optionalUid 唯一标识uid
     */
    public final void joinChannel(String channelName, int optionalUid) {
        if (Thread.currentThread() != this) {
            Message msg = new Message();
            msg.what = ACTION_WORKER_JOIN_CHANNEL;
            // The channel name travels in obj and the uid in arg1.
            msg.obj = channelName;
            msg.arg1 = optionalUid;

            mWorkerHandler.sendMessage(msg);

            return;
        }
        if (ensureRtcEngineReadyLock() == null) {
            return;
        }
        if(TextUtils.isEmpty(VIDEO_TOKEN)){
            // Writes the static field, so later joins also pass null until a token is set.
            VIDEO_TOKEN=null;
        }
        mRtcEngine.joinChannel(VIDEO_TOKEN, channelName, "OpenLive", optionalUid);
    }


    /**
     * Worker thread 异步 handler
     */
    private class WorkerThreadHandler extends Handler {

        WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        /**
         * After release, handleMessage drops every message because mWorkerThread is null.
         */
        public void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mWorkerThread == null) {
                return;
            }

            // Each case re-enters the public method; since this runs on the worker thread, the
            // method skips posting and does the engine work.
            switch (msg.what) {

                case ACTION_WORKER_JOIN_CHANNEL: {
                    String channel = (String) msg.obj;
                    mWorkerThread.joinChannel(channel, msg.arg1);
                    break;
                }

                case ACTION_WORKER_CONFIG_ENGINE: {

                    mWorkerThread.configEngine();

                    break;
                }

                case ACTION_WORKER_PREVIEW: {
                    Object[] args = (Object[]) msg.obj;
                    mWorkerThread.preview((boolean) args[0], (SurfaceView) args[1], (int) args[2]);
                    break;
                }


            }
        }
    }
}
