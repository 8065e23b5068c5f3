/*
 * Adds no behaviour to Button. It has only the two-argument constructor used when inflating from
 * XML, so it cannot be built with a context alone.
 */
package com.android.gfyl.gateway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 录音按钮；录音结束的回调接口也由 AudioHelp 使用
 */
public class AudioRecorderButton extends Button {

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 录音结束：时长（秒）与录音文件路径
     */
    public interface AudioFinishRecorderListener {
        void onFinish(int seconds, String filePath);
    }
}
