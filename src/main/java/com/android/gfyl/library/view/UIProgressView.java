/*
 * A loading dialog built from ui_progress_view that does not close on an outside touch. The
 * constructor decides whether the message line is shown, and the setters change the message text
 * and the background of the loading image.
 */
package com.android.gfyl.library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gfyl.library.R;

/**
 * @desc 加载中对话框；type 为 2 时显示提示文字
 */
public class UIProgressView extends Dialog {
    public static final int TYPE_MESSAGE = 2;

    private final ImageView loadImage;
    private final TextView messageView;

    public UIProgressView(Context context, int type) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.ui_progress_view);
        setCanceledOnTouchOutside(false);
        loadImage = findViewById(R.id.progress_image);
        messageView = findViewById(R.id.progress_message);
        // Any type other than TYPE_MESSAGE hides the message with GONE, so setMessage then only
        // changes hidden text.
        messageView.setVisibility(type == TYPE_MESSAGE ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setLoadBackgroundResource(int resId) {
        loadImage.setBackgroundResource(resId);
    }
}
