/*
 * Hosts a JsBridge web page and gives its JavaScript access to device features by registering
 * named handlers on the BridgeWebView. The page comes from a bundled asset or from the host
 * intent's "path" extra. Handlers answer at once with a JSON string carrying "err" and "data".
 * Handlers that open another activity (scan, image pick, file pick) store their CallBackFunction
 * in fields, and onActivityResult answers them later by request code 20, 99 or 100. A SurfaceView
 * callback prepares AudioManager on surface creation, and GFAPP_STOPVIDEORECORD reads its file
 * path. onDestroyView tears down the web view, vibration, audio and video call.
 */
package com.android.gfyl.gateway.module;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.activity.CaptureZbarActivity;
import com.android.gfyl.gateway.api.FileModel;
import com.android.gfyl.gateway.basic.BasicFragment;
import com.android.gfyl.gateway.manage.AudioHelp;
import com.android.gfyl.gateway.manage.AudioManager;
import com.android.gfyl.gateway.manage.VideoManager;
import com.android.gfyl.gateway.utils.LocationUtils;
import com.android.gfyl.gateway.utils.NetWorkUtils;
import com.android.gfyl.gateway.view.AudioRecorderButton;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.CommonUtils;
import com.android.gfyl.library.view.UIProgressView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.marno.easyutilcode.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback for the recording surface and View.OnClickListener for the
 * three video-call buttons bound in initView.
 */
public class WorkbenchFragmentWeb extends BasicFragment implements SurfaceHolder.Callback, View.OnClickListener {


    /**
     * Takes no arguments; the page path and extra parameter are read from the host activity's
     * intent in initView.
     */
    public static WorkbenchFragmentWeb newIns() {
        return new WorkbenchFragmentWeb();
    }


    /**
     * Set by surfaceCreated and surfaceChanged, and reset to null in surfaceDestroyed.
     */
    SurfaceHolder surfaceHolder = null;

    public BridgeWebView webView;

    //连接WebView
    private class MyWebViewClient extends BridgeWebViewClient {

        /**
         * Passing the BridgeWebView to the base client lets it route bridge messages to the
         * handlers registered in webViewRegisterHandler.
         */
        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        /**
         * Delegating to the base class keeps the bridge's own URL interception; returning a fixed
         * value here instead would stop JS-to-native messages from reaching the handlers.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重定向问题
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * The progress view is created lazily on the first page start and reused for later loads
         * in the same fragment.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (uiProgressView == null) {
                uiProgressView = new UIProgressView(mContext, UIProgressView.TYPE_MESSAGE);
            }
            uiProgressView.show();
        }

        /**
         * Dismisses only when showing, so a finish without a matching start does nothing; super
         * still runs so the bridge client can finish its page-load work.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (uiProgressView != null && uiProgressView.isShowing()) {
                uiProgressView.dismiss();
            }
            super.onPageFinished(view, url);

        }

        /**
         * Every SSL error cancels the request, so a page with a certificate problem is not shown;
         * no dialog or retry is offered.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (handler != null) {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

    }

    /**
     * Default page is the bundled asset; initView replaces it when the intent has a "path" extra.
     */
    String path = "file:///android_asset/web/GF.html";

    /**
     * url, upPath, header and param are shared between the GFAPP_UPLOADFILE handler and the
     * request-code-100 branch of onActivityResult, which reads them after the file picker returns.
     */
    String url = "";
    String upPath = "";
    String header = "";
    String param = "";

    /**
     * Shown on each page start and dismissed on page finish by MyWebViewClient.
     */
    private UIProgressView uiProgressView;


    /**
     * Binds the video-call views, registers the surface callback, resolves the page URL,
     * configures the WebView, loads it, attaches clients and bridge handlers, then asks for
     * runtime permissions.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        bigFrame = view.findViewById(R.id.accept_big_frame);
        smallFrame = view.findViewById(R.id.accept_small_frame);
        videOperate = view.findViewById(R.id.vide_operate);
        view.findViewById(R.id.video_hang_up).setOnClickListener(this);
        view.findViewById(R.id.video_camera_switch).setOnClickListener(this);
        view.findViewById(R.id.video_reduce).setOnClickListener(this);
        mContext.getWindow().setFormat(PixelFormat.TRANSLUCENT); // 让Surfaceview透明，这样视频图像上层的控件才能显示出来
        surfaceView = view.findViewById(R.id.video_view);
        // After this registration, surfaceCreated fires when the SurfaceView's surface appears,
        // and that is where AudioManager is prepared.
        surfaceView.getHolder().addCallback(this);

        //加载路径
        if (mContext.getIntent().hasExtra("path")) {
            // An intent extra takes priority over the bundled asset path.
            path = mContext.getIntent().getStringExtra("path");
        }

        webView = view.findViewById(R.id.web_layotu);
        // Passing true also clears the disk cache, so every view creation reloads page resources.
        webView.clearCache(true);
        //android 5.0以上不允许Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        WebSettings settings = webView.getSettings();
        //支持本地存储
        settings.setDomStorageEnabled(true);
        //支持JavaScript
        settings.setJavaScriptEnabled(true);
        // 不允许通过file url加载的Javascript访问任意来源
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 不允许通过file url加载的Javascript读取本地文件
        settings.setAllowFileAccessFromFileURLs(false);
        // 是否阻塞网络图片
        settings.setBlockNetworkImage(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This replaces the whole user-agent string, so the page sees exactly "User-Agent:Android"
        // rather than the default WebView agent.
        settings.setUserAgentString("User-Agent:Android");
        // Software rendering together with a transparent background lets the views underneath,
        // such as the video frames, show through the page.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Every '#' becomes URLEncoder's "%23", so a fragment marker turns into part of the path
        // or query; for example "a.html#x" becomes "a.html%23x".
        path = path.replaceAll("#", URLEncoder.encode("#"));
        //设置参数
        if (mContext.getIntent().hasExtra("parameter")) {
            // The parameter is appended after the '#' encoding, so any '#' in the parameter itself
            // is left untouched.
            path = CommonUtils.addURLParam(path, mContext.getIntent().getStringExtra("parameter"));
        }
        webView.loadUrl(path);
        //捕获回调
        webView.setWebViewClient(new MyWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient());

        // Handlers are registered after the bridge client is attached, and each is keyed by the
        // exact name the page calls.
        webViewRegisterHandler();
        Log.d("网页加载地址:", webView.getUrl());

        // Requested on every view creation; a denial only shows a toast and does not block the
        // page.
        requestAllPermission();

    }

    /**
     * Created in surfaceCreated; GFAPP_STOPVIDEORECORD cancels it and sets it to null.
     */
    AudioManager audioManager;

    /**
     * Prepares AudioManager with a directory under external storage and the new holder, so it
     * starts as soon as the surface exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 创建的时候执行
        surfaceHolder = holder;
        audioManager = AudioManager.getInstance(Environment.getExternalStorageDirectory() + "/mh_video");
        audioManager.prepareAudio(surfaceHolder);
    }

    /**
     * Only keeps the latest holder; the format and size are not used.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;

    }

    /**
     * Cancels AudioManager when the surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 销毁后执行
        surfaceHolder = null;
        if (audioManager != null) {
            audioManager.cancel();
        }
    }


    /**
     * Hang-up closes the call and drops the manager; the camera-switch and reduce buttons act on
     * the current manager.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_hang_up:
                videoManager.closeVideo(true);
                videoManager = null;
                break;
            case R.id.video_camera_switch:
                videoManager.switchCaema();
                break;
            case R.id.video_reduce:
                videoManager.reduce();
                break;
        }
    }

    /**
     * 远程录像布局
     */
    //双人对讲
    private LinearLayout videOperate;
    /**
     * bigFrame and smallFrame are handed to VideoManager and shown by the initVideo listener once
     * the local view is ready.
     */
    private RelativeLayout bigFrame;
    private LinearLayout smallFrame;
    /**
     * At most one instance at a time: GFAPP_STARTVIDEORECORD closes any existing one before making
     * a new one.
     */
    private VideoManager videoManager;

    /**
     * Shows the local preview, joins the room, then sets the listener; only a localView event with
     * isShow true changes the UI, making both frames and the operation bar visible, while
     * remoteView events are ignored.
     */
    private void initVideo() {
        videoManager.showLocalView();
        videoManager.connectToRoom();
        videoManager.setmOnStreanLoadViewListener(new VideoManager.OnStreamLoadViewListener() {
            @Override
            public void localView(boolean isShow, int uid) {
                if (isShow) {
                    bigFrame.setVisibility(View.VISIBLE);
                    smallFrame.setVisibility(View.VISIBLE);
                    videOperate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void remoteView(boolean isShow, int uid) {

            }
        });
    }


    /**
     * Destroys the WebView first so no bridge call arrives during teardown. Vibration is cancelled
     * because the repeating pattern continues until cancel. The recorder listener is cleared
     * before stop so onFinish cannot answer a page that is gone, and the video call is closed and
     * dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.removeAllViews();
        webView.destroy();
        // 停止震动，结束录音和视频连线
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (audioHelp != null) {
            audioHelp.setAudioFinishRecorderListener(null);
            audioHelp.stop();
        }
        if (videoManager != null) {
            videoManager.closeVideo(true);
            videoManager = null;
        }
    }

    /**
     * Created lazily by GFAPP_STARTRECORD and reused by later start and stop calls.
     */
    private AudioHelp audioHelp;

    /**
     * Each success reply has an empty "err" and a "data" value; handlers that wait for another
     * activity save their callback and answer from onActivityResult.
     */
    private void webViewRegisterHandler() {

        //获取网络状态
        webView.registerHandler("GFAPP_GETNETWORK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = new JSONObject();
                //正确回调
                try {
                    jsonObject.put("err", "");
                    // "data" is the network type name from NetWorkUtils for the current context.
                    jsonObject.put("data", NetWorkUtils.getNetworkTypeName(mContext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
            }
        });

        //获取地理位置
        webView.registerHandler("GFAPP_GETGEOINFO", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The location string is split on commas: index 0 goes to latitude and index 1 to
                // longitude, both as strings; for example "31.2,121.5" gives latitude "31.2" and
                // longitude "121.5".
                String locations = LocationUtils.getInstance().getLocations(mContext);
                String[] s = locations.split(",");
                JSONObject jsonObject = new JSONObject();
                //正确回调
                try {
                    jsonObject.put("err", "");
                    jsonObject.put("latitude", s[0]);
                    jsonObject.put("longitude", s[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("地理位置:", locations);
                function.onCallBack(jsonObject.toString());
            }
        });

        //关闭当前网页
        webView.registerHandler("GFAPP_CLOSEWEBVIEW", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Finishes the host activity and then echoes the request data back unchanged.
                mContext.finish();
                function.onCallBack(data);
            }
        });

        //选择图片
        webView.registerHandler("GFAPP_CHOOSEIMAGE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d("拍照参数>>>>", data);

                try {
                    // A missing "type" makes getString throw, so no picker opens; the callback and
                    // data are still stored below because the catch falls through.
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");

                    if (!com.android.gfyl.gateway.utils.CommonUtils.isNull(type)) {
                        // Opens the gallery/camera chooser only when isNull reports the type as
                        // non-empty; the answer comes later from onImageChosen.
                        takePhoto();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Later calls overwrite both fields, so only the most recent choose-image request
                // is answered; onImageChosen reads chooseImageData to choose between base64 and a
                // path.
                chooseImageFunction = function;
                chooseImageData = data;
            }
        });

        //扫描二维码
        webView.registerHandler("GFAPP_SCANCODE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Intent intent = new Intent(mContext, CaptureZbarActivity.class);

                // Request code 20 is matched in onActivityResult, which sends the scanned text
                // through scanCodeFunction.
                startActivityForResult(intent, 20);

                scanCodeFunction = function;
                scanCodeData = data;

            }
        });

        //开始震动
        webView.registerHandler("GFAPP_STARTSHOCK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The Vibrator is fetched once and kept so GFAPP_STOPSHOCK and onDestroyView can
                // cancel it.
                if (vibrator == null) {
                    vibrator = (Vibrator) mContext
                            .getSystemService(Service.VIBRATOR_SERVICE);
                }
                // Waits 100 ms, vibrates 1000 ms, and repeat index 0 loops the whole 1100 ms cycle
                // until cancel is called.
                long[] pattern = {100, 1000}; // OFF/ON/OFF/ON...
                vibrator.vibrate(pattern, 0);
                // Answers right away with the request data; it does not wait for the vibration to
                // end.
                function.onCallBack(data);
            }
        });

        //停止震动
        webView.registerHandler("GFAPP_STOPSHOCK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // With no vibrator yet, only a toast is shown, but the page still gets its data
                // echoed back.
                if (vibrator != null) {
                    vibrator.cancel();
                } else {
                    Toast.makeText(mContext, "您还未开启震动！", Toast.LENGTH_SHORT).show();
                }
                function.onCallBack(data);
            }
        });

        //开始录音
        webView.registerHandler("GFAPP_STARTRECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d(">>>>开始录音", data);
                // One AudioHelp is kept across calls; the reply with data 1 is sent as soon as
                // start returns, not when recording ends.
                if (audioHelp == null) {
                    audioHelp = new AudioHelp();
                }
                audioHelp.start(mContext);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("err", "");
                    jsonObject.put("data", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());

            }
        });

        //结束录音
        webView.registerHandler("GFAPP_STOPRECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Returns without calling the callback, so the page gets no reply when recording
                // never started.
                if (audioHelp == null) {
                    ToastUtil.show("您还未开始录音！");
                    return;
                }
                // The listener must be set before stop so it is in place to receive the finished
                // file; the page's reply is sent from onFinish with the recorded file path, not
                // from this handler.
                audioHelp.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
                    @Override
                    public void onFinish(int seconds, String filePath) {
                        Log.d(">>>>录音录音", filePath);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("err", "");
                            jsonObject.put("data", filePath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        function.onCallBack(jsonObject.toString());
                    }
                });
                audioHelp.stop();
            }
        });

        //开始录像
        webView.registerHandler("GFAPP_STARTVIDEORECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Closing the previous session first keeps a single VideoManager alive; the fixed
                // string "10000" is passed as given, and this handler never calls its callback.
                if (videoManager != null) {
                    videoManager.closeVideo(true);
                    videoManager = null;
                }
                videoManager = new VideoManager(videOperate, bigFrame, smallFrame, "10000", mContext);
                initVideo();

            }
        });

        //停止录像
        webView.registerHandler("GFAPP_STOPVIDEORECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Needs a live AudioManager with a current file; the path is read before cancel,
                // then the manager is dropped and the surface hidden, so a second call shows the
                // toast instead.
                if (audioManager == null || audioManager.getCurrentFilePath() == null) {
                    ToastUtil.show("您还未开始录像！");
                    return;
                }
                String currentFilePath = audioManager.getCurrentFilePath();
                Log.d(">>>>录像", currentFilePath);
                audioManager.cancel();
                audioManager = null;
                surfaceView.setVisibility(View.GONE);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("err", "");
                    jsonObject.put("data", currentFilePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());

            }
        });

        //上传文件
        webView.registerHandler("GFAPP_UPLOADFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Log.d(">>>>>>上传文件", data);
                try {
                    // Fields are cleared so values from an earlier upload cannot leak in.
                    // "headers" and "params" are nested objects read back as JSON text and parsed
                    // again; only Authorization and fileType are kept.
                    JSONObject jsonObject = new JSONObject(data);
                    // 只用本次调用给的参数
                    url = upPath = header = param = "";
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }
                    if (jsonObject.has("path")) {
                        upPath = jsonObject.getString("path");
                    }
                    if (jsonObject.has("headers")) {
                        String headers = jsonObject.getString("headers");

                        JSONObject jsonObject1 = new JSONObject(headers);
                        if (jsonObject1.has("Authorization")) {
                            header = jsonObject1.getString("Authorization");
                        }
                    }
                    if (jsonObject.has("params")) {
                        String params = jsonObject.getString("params");
                        JSONObject jsonObject1 = new JSONObject(params);
                        if (jsonObject1.has("fileType")) {
                            param = jsonObject1.getString("fileType");
                        }
                    }
                    // With no path, a gallery picker opens under request code 100 and the upload
                    // runs in onActivityResult, which reads the url, header and param fields set
                    // here.
                    if (com.android.gfyl.gateway.utils.CommonUtils.isNull(upPath)) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 100);
                        uploadFileFunction = function;
                        return;
                    }
                    File file = new File(upPath);
                    // A path rejected by isUploadPath gets an immediate error reply and nothing is
                    // uploaded.
                    if (!com.android.gfyl.gateway.utils.CommonUtils.isUploadPath(mContext, upPath)) {
                        function.onCallBack(new JSONObject().put("err", "上传失败！").toString());
                        return;
                    }

                    // The upload result is cast to a list of strings and sent back as a JSON array
                    // under "data".
                    FileModel.getIns().uploadFile(file, url, header, param)
                            .subscribe(new DefaultNewSubscriber<Object>() {
                                @Override
                                public void _onNext(Object data) {
                                    ArrayList<String> filePath = (ArrayList<String>) data;

                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < filePath.size(); i++) {
                                            jsonArray.put(filePath.get(i));
                                        }
                                        jsonObject.put("err", "");
                                        jsonObject.put("data", jsonArray);

                                        function.onCallBack(jsonObject.toString());

                                        Log.d(">>>>>>上传成功", jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });


                } catch (JSONException e) {
                    // Invalid JSON, including nested headers or params, is only printed, so the
                    // page gets no reply.
                    e.printStackTrace();
                }
            }
        });

        //保存文件至本地
        webView.registerHandler("GFAPP_SAVEFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Echoes the request data unchanged; no file is written here.
                function.onCallBack(data);


            }
        });

    }


    /**
     * RxPermissions emits one combined Boolean that is true only if every listed permission is
     * granted; false only triggers a toast.
     */
    public void requestAllPermission() {
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    Toast.makeText(mContext, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Each callback is kept until its activity result arrives; a new request of the same kind
     * replaces the previous one.
     */
    private CallBackFunction chooseImageFunction;
    private CallBackFunction scanCodeFunction;
    private CallBackFunction uploadFileFunction;

    /**
     * chooseImageData holds the raw request JSON that onImageChosen parses again; scanCodeData is
     * stored alongside the scan callback.
     */
    private String scanCodeData;
    private String chooseImageData;

    /**
     * Camera output target; used as the chosen image when the result intent carries no data URI.
     */
    private Uri imageUri;

    /**
     * 拍照，采用系统自带拍照方式
     */
    private void takePhoto() {
        //图片所在目录
        final String root = Environment
                .getExternalStorageDirectory()
                + File.separator
                + Environment.DIRECTORY_PICTURES
                + File.separator;

        //图片文件名
        final String fileName = "IMG_"
                + DateFormat.format("yyyyMMdd_HHmmss",
                Calendar.getInstance(Locale.CHINA)) + ".jpg";
        // The name has second resolution, so two captures in the same second map to the same file.
        File mediaFile = new File(root + fileName);

        imageUri = Uri.fromFile(mediaFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // The gallery pick is the chooser's main intent, and the camera capture is added as an
        // extra initial option.
        Intent intent2 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = Intent.createChooser(intent2, "Image Chooser");//创建一个以上所有的Intent的选择器
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intent});//自定义的Intent加入Chooser
        // Both gallery and camera results come back under request code 99 and are handled by
        // chooseAbove.
        startActivityForResult(chooserIntent, 99);
    }

    /**
     * Broadcasts a media-scan request for imageUri so a captured photo appears in media queries.
     */
    private void updatePhotos() {

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);     //用环境有这个功能的app来扫描
        intent.setData(imageUri);
        mContext.sendBroadcast(intent);
    }


    SurfaceView surfaceView;
    Vibrator vibrator;


    /**
     * Shows a toast for every result, then dispatches by request code: 20 scan, 99 image choice,
     * 100 file upload.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Toast.makeText(mContext, "回调了！！！！。", Toast.LENGTH_SHORT).show();

        switch (requestCode) {
            case 20:
                // 处理扫描结果（在界面上显示）

                if (data == null) return;

                // The scanner returns its text in the "result" extra; empty text gives a toast and
                // no callback reply.
                String result = data.getStringExtra("result");
                Log.d("扫描结果", result);
                if (!com.android.gfyl.gateway.utils.CommonUtils.isNull(result)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("err", "");
                        jsonObject.put("data", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    scanCodeFunction.onCallBack(jsonObject.toString());
                } else {
                    Toast.makeText(mContext, "请扫描有效二维码。", Toast.LENGTH_SHORT).show();
                }
                break;

            case 99:

                // Handles both camera and gallery results from the takePhoto chooser.
                chooseAbove(resultCode, data);

                break;
            case 100:

                // Only RESULT_OK proceeds. This path also requires a non-empty header and param,
                // while a direct-path upload in the handler does not.
                if (Activity.RESULT_OK == resultCode) {

                    if (com.android.gfyl.gateway.utils.CommonUtils.isNull(url)
                            || com.android.gfyl.gateway.utils.CommonUtils.isNull(header)
                            || com.android.gfyl.gateway.utils.CommonUtils.isNull(param)) {
                        Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Turns the picker's result intent into a path string that is then opened as a
                    // File for upload.
                    String filePath = com.android.gfyl.gateway.utils.CommonUtils.handleImageOnKitKat(data, mContext);
                    Log.d(">>>>>>上传", filePath);
                    File file = new File(filePath);
                    // Answers through uploadFileFunction, saved by the handler before the picker
                    // opened, with the same array reply as a direct upload.
                    FileModel.getIns().uploadFile(file, url, header, param)
                            .subscribe(new DefaultNewSubscriber<Object>() {
                                @Override
                                public void _onNext(Object data) {
                                    ArrayList<String> filePath = (ArrayList<String>) data;

                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < filePath.size(); i++) {
                                            jsonArray.put(filePath.get(i));
                                        }
                                        jsonObject.put("err", "");
                                        jsonObject.put("data", jsonArray);
                                        uploadFileFunction.onCallBack(jsonObject.toString());
                                        Log.d(">>>>>>上传成功", jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;
            default:
                break;
        }

    }


    /**
     * On RESULT_OK, uses the returned data URI when there is one and otherwise falls back to the
     * camera output imageUri.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            //data或其URI为null 拍照
            if (data != null && data.getData() != null) {

                Uri selectedImage = data.getData();
                Log.e("android", "chooseBelow系统返回URI：" + selectedImage.getPath());
                onImageChosen(selectedImage);

            } else {

                onImageChosen(imageUri);
                Log.e("android", "自定义结果：" + imageUri.getPath());

            }
        }
    }


    /**
     * A result with no data or no URI means the camera wrote to imageUri; otherwise the gallery's
     * URI is used. Any other result code does nothing, and the page gets no reply.
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            //data或其URI为null 拍照
            if (data != null && data.getData() != null) {

                Uri selectedImage = data.getData();
                Log.e("android", "chooseAbove系统返回URI：" + selectedImage.getPath());
                onImageChosen(selectedImage);

            } else {
                Log.e("android", "自定义结果：" + imageUri.getPath());
                onImageChosen(imageUri);
            }
        }
    }


    /**
     * Parses the stored request again: type "base64" reads the bitmap and encodes it, and any
     * other type resolves a filesystem path. In both cases the reply's "data" is a one-element
     * array.
     */
    private void onImageChosen(Uri selectedImage) {
        String encodedString;
        try {

            //是否传base64
            JSONObject jsonObject = new JSONObject(chooseImageData);
            String type = jsonObject.getString("type");

            if ("base64".equals(type)) {
                String base64 = null;
                try {
                    Bitmap bmp = com.android.gfyl.gateway.utils.CommonUtils.getBitmapFormUri(mContext, selectedImage);
                    base64 = com.android.gfyl.gateway.utils.CommonUtils.strEncode(bmp);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An image read failure is answered with its message in "err" and no "data".
                    chooseImageFunction.onCallBack(new JSONObject().put("err", "" + e.getMessage()).toString());
                    return;
                }
                // For example, encoded text "abc" becomes "data:image/jpeg;base64,abc".
                encodedString = "data:image/jpeg;base64," + base64;
            } else {
                encodedString = com.android.gfyl.gateway.utils.CommonUtils.getPath(mContext, selectedImage);
                Log.d(">>>>>>", encodedString);
            }

            JSONObject resultObject = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(encodedString);
                //正确回调
                resultObject.put("err", "");
                resultObject.put("data", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            chooseImageFunction.onCallBack(resultObject.toString());
        } catch (JSONException e) {
            // A stored request without valid JSON or without "type" ends here, so the page gets no
            // reply.
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayout() {
        // This layout must contain the web view, the video frames, the buttons and the SurfaceView
        // that initView looks up.
        return R.layout.activity_web_layout;
    }
}
