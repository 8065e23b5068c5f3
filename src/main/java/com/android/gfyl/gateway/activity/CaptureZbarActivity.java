/*
 * Opens the camera once the preview surface exists, shows its preview rotated for portrait, and
 * feeds preview frames one at a time to a ZXing MultiFormatReader. Each frame comes through a
 * one-shot callback, which onPreviewFrame re-arms only when decode finds nothing, so frames stop
 * once a code is read. decode sends the text back with RESULT_OK and closes the screen, and
 * surfaceDestroyed stops and frees the camera.
 */
package com.android.gfyl.gateway.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a code from the camera preview; the text goes back to the caller as the "result" extra.
 */
public class CaptureZbarActivity extends BasicActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
    private Camera camera;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int getLayout() {
        return R.layout.activity_capture_zbar;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("扫一扫");
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. If there is none it returns null, and the next
            // call throws into the catch below, which shows the failure toast.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only where the device lists it; otherwise the camera keeps
            // its default mode.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Rotates only what is drawn on the surface; the bytes handed to onPreviewFrame keep
            // the sensor's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Registered before startPreview so that the first frame is delivered.
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开相机失败！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting the field to null after release lets the null check skip a second release.
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read for each frame so that decode gets the real width and height of the
        // buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (decode(data, size.width, size.height) == null) {
            //没有识别出来，等下一帧
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Decodes one NV21 preview frame; a code found is handed back to the caller and the screen
     * closes. Returns the text, or null when the frame holds no readable code.
     */
    public String decode(byte[] data, int width, int height) {
        // The NV21 buffer begins with width*height luminance bytes, which is all this source
        // reads; for 1280x720 that is 921,600 bytes. The crop covers the whole frame, unrotated.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs whether or not a code was found, so the next frame starts with a fresh
            // reader state.
            reader.reset();
        }
        Intent intent = new Intent();
        intent.putExtra("result", result.getText());
        // The caller gets the text under the "result" extra. finish follows, and because
        // onPreviewFrame re-arms only on null, no further frame is requested.
        setResult(Activity.RESULT_OK, intent);
        finish();
        return result.getText();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
