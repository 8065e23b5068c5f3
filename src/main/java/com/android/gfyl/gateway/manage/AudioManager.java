/*
 * Records camera video with microphone sound as H.264 and AAC in an MPEG-4 file, showing the
 * preview on the given surface. One shared instance serves every caller. prepareAudio starts a new
 * randomly named file in the folder, getCurrentFilePath tells which file is being written, and
 * cancel stops and frees the recorder.
 */
package com.android.gfyl.gateway.manage;

import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录像：在给定的SurfaceHolder上预览，录到目录下的新文件
 */
public class AudioManager {

    /**
     * Created once; the dir passed to any later getInstance call is not used.
     */
    private static AudioManager mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;

    private AudioManager(String dir) {
        mDir = dir;
    }

    public static AudioManager getInstance(String dir) {
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                // Checked again inside the lock so that two threads racing here create only one
                // instance.
                if (mInstance == null) {
                    mInstance = new AudioManager(dir);
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始录像；失败时没有当前文件
     */
    public void prepareAudio(SurfaceHolder holder) {
        File dir = new File(mDir);
        if (!dir.exists()) {
            // Creates the whole folder path when it is missing.
            dir.mkdirs();
        }
        File file = new File(dir, UUID.randomUUID().toString() + ".mp4");
        try {
            mMediaRecorder = new MediaRecorder();
            // Sources are set before the output format, and encoders after it, as MediaRecorder
            // requires.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            // The preview surface is set before prepare, so the holder's surface must already
            // exist.
            mMediaRecorder.setPreviewDisplay(holder.getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mCurrentFilePath = file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e("录像失败", "" + e.getMessage());
            release();
            // A failed start leaves no path, so getCurrentFilePath returns null.
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /**
     * 结束录像并释放；录好的文件保留
     */
    public void cancel() {
        if (mMediaRecorder != null) {
            try {
                // stop throws when too little was recorded; the error is logged and release still
                // runs.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("结束录像失败", "" + e.getMessage());
            }
        }
        release();
        // The path is dropped after stopping, even though the file stays on disk.
        mCurrentFilePath = null;
    }

    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
