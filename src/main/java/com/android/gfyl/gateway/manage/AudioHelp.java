/*
 * Records microphone audio as AAC in an MPEG-4 file under the app's external music folder, with a
 * new randomly named file for each start. stop ends the recording, frees the recorder and reports
 * the length in whole seconds, with the file path, to the listener. A stop with no active
 * recorder, including after a failed start, reports nothing.
 */
package com.android.gfyl.gateway.manage;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.android.gfyl.gateway.view.AudioRecorderButton;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录音：start开始录到新文件，stop结束并把秒数和文件路径交给监听者
 */
public class AudioHelp {

    private MediaRecorder mMediaRecorder;
    private String mFilePath;
    private long mStartTime;
    private AudioRecorderButton.AudioFinishRecorderListener mListener;

    public void setAudioFinishRecorderListener(AudioRecorderButton.AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    public void start(Context context) {
        // Frees any recorder from an earlier start, so after two starts in a row only the latest
        // file is recording.
        release();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File file = new File(dir, UUID.randomUUID().toString() + ".m4a");
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The order is source, then format, then encoder, then file, because MediaRecorder
            // rejects these calls in any other order.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // The path and start time are set only after start succeeds, so a failed start leaves
            // the previous values in place.
            mFilePath = file.getAbsolutePath();
            mStartTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Log.e("录音失败", "" + e.getMessage());
            release();
        }
    }

    public void stop() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            // stop throws when nothing usable was recorded, for example right after start. The
            // error is logged and the listener is still called.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e("结束录音失败", "" + e.getMessage());
        }
        release();
        // The count is in whole seconds, truncated: 2,900 ms gives 2.
        int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        if (mListener != null) {
            mListener.onFinish(seconds, mFilePath);
        }
    }

    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
