/*
 * Collects a finger stroke into mPath while the finger is down and draws that live path over a
 * backing bitmap. When the finger lifts, the stroke is drawn into the bitmap through mCanvas and
 * the path is cleared. onSizeChanged creates or resizes the bitmap, so strokes finished before the
 * first layout are not kept. saveBitmap writes the bitmap as a PNG under the app's external
 * pictures directory.
 */
package com.android.gfyl.gateway.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 涂鸦：手指划过的笔迹画在位图上，saveBitmap 把位图存为PNG文件
 */
public class GraffitiView extends View {

    /**
     * Holds the committed strokes; null until the view gets a positive size.
     */
    private Bitmap mBitmap;
    /**
     * Draws into mBitmap and is replaced together with it on a resize.
     */
    private Canvas mCanvas;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    /**
     * Previous touch point, used as the control point of the next curve.
     */
    private float mLastX, mLastY;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 6 dp converted to pixels; e.g. 18 px at density 3.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // On a resize the old drawing is copied to the top-left of a new white bitmap: shrinking
        // crops it, and growing leaves the new area white.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        mBitmap = bitmap;
        mCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Draws a curve with the previous point as control and the midpoint as end, which
                // smooths jagged moves; e.g. last (0,0) and now (10,20) give control (0,0) and end
                // (5,10).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Finishes the stroke at the lift point and draws it into the bitmap; if there is
                // no mCanvas yet, the stroke is dropped.
                mPath.lineTo(x, y);
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                break;
        }
        // Stored after every action so that the next MOVE has a control point.
        mLastX = x;
        mLastY = y;
        invalidate();
        // Returning true claims the whole gesture, so the later MOVE and UP events come here.
        return true;
    }

    /**
     * 把涂鸦存为PNG，返回文件路径；还没有画布时返回null
     */
    public String saveBitmap() {
        if (mBitmap == null) {
            return null;
        }
        // Each save writes a new file named with a timestamp instead of overwriting the last one.
        File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "graffiti_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.e("保存涂鸦失败", "" + e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }
}
