package com.android.gfyl.gateway.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.api.FileModel;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.manage.AudioManager;
import com.android.gfyl.gateway.manage.JsManage;
import com.android.gfyl.gateway.manage.VideoManager;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.gateway.utils.NetWorkUtils;
import com.android.gfyl.library.utils.SpfManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubWebActivity extends BasicActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Created in initView; every handler registered in webViewRegisterHandler is bound to this
     * view.
     */
    public BridgeWebView webView;
    private UIProgressView uiProgressView;
    private VideoManager videoManager;
    /**
     * Pending bridge callbacks. The matching handler sets each one, and onActivityResult or
     * onImageChosen uses it later to answer the page; a new request replaces the old one.
     */
    private CallBackFunction scanCodeFunction;
    private CallBackFunction chooseImageFunction;
    private CallBackFunction uploadFileFunction;
    /**
     * Raw JSON request strings kept beside the callbacks. onImageChosen reads chooseImageData for
     * the "type" option, and result code 100 reads uploadFileData for the upload settings.
     */
    private String scanCodeData, chooseImageData, uploadFileData;
    /**
     * Set in surfaceCreated and set back to null by GFAPP_STOPVIDEORECORD, so a null value means
     * no recording is prepared.
     */
    AudioManager audioManager;

    ImageView title_back;
    RelativeLayout title_layout;
    TextView title_name;
    private LinearLayout smallFrame;
    private RelativeLayout bigFrame;
    private LinearLayout videOperate;
    JsManage jsManage;
    SurfaceHolder surfaceHolder = null;
    SurfaceView surfaceView;
    Vibrator vibrator;
    ProgressBar pg;
    /**
     * Default page address. initView replaces it with the "path" extra when present, then adds the
     * "parameter" extra.
     */
    String path = "http://localhost";

    @Override
    protected int getLayout() {
        return R.layout.activity_subweb_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Makes the status bar transparent but keeps the system-window fitting, so the title bar
        // is not drawn under it.
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);
        jsManage = new JsManage(this);
        title_layout = findViewById(R.id.title_layout);
        title_name = findViewById(R.id.title_name);
        title_back = findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        pg = findViewById(R.id.progressBar);
        bigFrame = findViewById(R.id.accept_big_frame);
        smallFrame = findViewById(R.id.accept_small_frame);
        videOperate = findViewById(R.id.vide_operate);
        findViewById(R.id.video_hang_up).setOnClickListener(this);
        findViewById(R.id.video_camera_switch).setOnClickListener(this);
        findViewById(R.id.video_reduce).setOnClickListener(this);
        //视频录制
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView = findViewById(R.id.video_view);
        // Registering this activity as the callback means surfaceCreated, and therefore recording
        // preparation, runs whenever the surface is created.
        surfaceView.getHolder().addCallback(this);
        if (getIntent().hasExtra("path")){
            path = getIntent().getStringExtra("path");
        }

        webView = findViewById(R.id.web_layotu);
        // Passing true also clears disk-cached files, so each opened page is fetched fresh.
        webView.clearCache(true);

        // setMixedContentMode exists only from API 21, hence the version check; NEVER_ALLOW stops
        // an HTTPS page from loading HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);// 设置WebView是否支持JavaScript
        // File URLs may not read other files or cross origins, although general file and content
        // access stays enabled below.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);// 设置可以访问文件
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        // Replaces the whole user agent with this literal text, so pages see exactly
        // "User-Agent:Android" and not the WebView default.
        webView.getSettings().setUserAgentString("User-Agent:Android");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Applied after path is resolved, so the parameters are added to either the default or the
        // extra address.
        if (getIntent().hasExtra("parameter")){
            path = com.android.gfyl.library.utils.CommonUtils.addURLParam(path,getIntent().getStringExtra("parameter"));
        }
        webView.loadUrl(path);
        webView.setWebViewClient(new MyWebViewClient(webView));
        webView.setWebChromeClient(new MyChromeClient());
        // The page can call handlers only by the names registered here; any other name gets no
        // native response.
        webViewRegisterHandler();
        Log.d("网页加载地址:",webView.getUrl());
    }

    /**
     * Closes any running VideoManager before creating a new one, so only one call session is
     * active. The frames become visible only once the local view is reported as shown; remote view
     * events are ignored.
     */
    private void initVideo(){
        if (videoManager != null){
            videoManager.closeVideo(true);
            videoManager = null;
        }
        videoManager = new VideoManager(videOperate,bigFrame,smallFrame,"10000",this);
        videoManager.showLocalView();
        videoManager.connectToRoom();
        videoManager.setmOnStreanLoadViewListener(new VideoManager.OnStreamLoadViewListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void localView(boolean isShow, int id) {
                if (isShow){
                    bigFrame.setVisibility(View.VISIBLE);
                    smallFrame.setVisibility(View.VISIBLE);
                    videOperate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void remoteView(boolean isShow, int id) {

            }
        });
    }

    /**
     * Gets the shared AudioManager for a folder "mh_video" in external storage and prepares it on
     * this holder, so recording needs a live surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        audioManager = AudioManager.getInstance(Environment.getExternalStorageDirectory()
                + "/mh_video");
        audioManager.prepareAudio(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (audioManager != null) {
            audioManager.cancel();
        }
    }

    /**
     * The camera-switch and reduce buttons need a VideoManager, which exists only after initVideo
     * has run and before a hang-up or onDestroy.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.video_hang_up:
                // Closes the session and drops the reference, so a later GFAPP_STARTVIDEORECORD
                // builds a new manager through initVideo.
                videoManager.closeVideo(true);
                videoManager = null;
                break;
            case R.id.video_camera_switch:
                //切换前后摄像头
                videoManager.switchCaema();
                break;
            case R.id.video_reduce:
                //缩小视频
                videoManager.reduce();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush onResume and onPause are called as a pair, in step with the activity's visible
        // lifetime.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Stops any repeating vibration and closes the video session, then removes child views before
     * destroying the WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vibrator != null){
            vibrator.cancel();
        }
        if (videoManager != null){
            videoManager.closeVideo(true);
            videoManager = null;
        }
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Drives the top progress bar and the title bar from page load events.
     */
    private class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value, for example 40, shows it and sets it to
            // 40.
            if (newProgress == 100){
                pg.setVisibility(View.GONE);
            }else {
                pg.setVisibility(View.VISIBLE);
                pg.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d("title:s",title + "utl:" + view.getUrl() );
            title_layout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title) && !view.getUrl().contains(title)){
                title_name.setText(title);
            }
        }
    }

    /**
     * Extends the JsBridge client, which handles bridge message URLs in its own methods, so the
     * overrides here keep the super calls.
     */
    private class MyWebViewClient extends BridgeWebViewClient {
        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
            Log.e("Sub路径：", "WebView3:" + webView.getUrl() + "\\n   URL3:" + s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Sets window.GFAPP = true after every page finishes loading, so page scripts can tell
            // that they run inside this app.
            view.loadUrl("javascript:(function() {" +
                    "window.GFAPP = true" +//设置全局变量
                    " })()");
            if (uiProgressView != null && uiProgressView.isShowing()) {
                uiProgressView.dismiss();
            }
            super.onPageFinished(view, url);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page with a certificate error; the request is never
            // allowed to proceed.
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
     * 注册所有域方法
     */
    private void webViewRegisterHandler() {

        // Expects a JSON string. A "token" is stored; a "userId" has its quote characters removed
        // (for example "\"42\"" becomes 42) and is used to register push. The data is echoed back,
        // but malformed JSON produces no reply.
        webView.registerHandler("GFAPP_LOGIN", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("token")){
                        SpfManager.getSpfManager().setToken(jsonObject.getString("token"));
                    }
                    if (jsonObject.has("userId")){
                        String userId = jsonObject.getString("userId");
                        userId = userId.replaceAll("\"","");
                        CommonUtils.registerPush(userId,SubWebActivity.this);
                    }
                    function.onCallBack(data);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("GFAPP_LOGOUT", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The alias sequence is a random int from 1 to 99999, because Math.random()*99999
                // lies in [0, 99999) and adding 1 before truncation shifts it. The user id is then
                // cleared and push is stopped.
                JPushInterface.deleteAlias(SubWebActivity.this,(int) (Math.random()*99999+1));
                SpfManager.getSpfManager().setUserId("");
                JPushInterface.stopPush(getApplicationContext());
                function.onCallBack(data);
            }
        });

        webView.registerHandler("GFAPP_GETNETWORK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies {"err":"","data":<network type name>}. The put calls do not fail with
                // these values, so a reply is always sent.
                JSONObject message = new JSONObject();
                try {
                    message.put("err","");
                    message.put("data",NetWorkUtils.getNetworkTypeName(SubWebActivity.this));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                function.onCallBack(message.toString());
            }
        });
        webView.registerHandler("GFAPP_GETGEOINFO", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("GETGEOINFO",data,function);
            }
        });
        webView.registerHandler("GFAPP_CLOSEWEBVIEW", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // finish only schedules the activity's end, so the callback still reaches the page
                // afterwards.
                finish();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("GFAPP_CHOOSEIMAGE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("CHOOSEIMAGE",data,function);
                // Stored after delegating so that chooseAbove and onImageChosen can answer this
                // request once the picker result comes back.
                chooseImageFunction = function;
                chooseImageData = data;
            }
        });
        webView.registerHandler("GFAPP_SCANCODE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("SCANCODE",data,function);
                // Kept for result code 20 in onActivityResult, which sends the scanned text
                // through this callback.
                scanCodeFunction = function;
                scanCodeData = data;
            }
        });
        webView.registerHandler("GFAPP_STARTSHOCK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (vibrator == null){
                    vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                }
                // With repeat index 0 the pattern waits 100 ms, vibrates for 1000 ms, then starts
                // again until cancel is called in GFAPP_STOPSHOCK or onDestroy.
                long[] patter = {100,1000};
                vibrator.vibrate(patter,0);
                function.onCallBack(data);
            }
        });

        webView.registerHandler("GFAPP_STOPSHOCK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The callback is sent whether or not vibration was running; only the toast
                // differs.
                if (vibrator != null){
                    vibrator.cancel();
                }else {
                    Toast.makeText(SubWebActivity.this,"您还未开启震动！",Toast.LENGTH_SHORT).show();
                }
                function.onCallBack(data);
            }
        });

        webView.registerHandler("GFAPP_STARTRECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("STARTRECORD",data,function);
            }
        });

        webView.registerHandler("GFAPP_STOPRECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("STOPRECORD",data,function);
            }
        });

        webView.registerHandler("GFAPP_STARTVIDEORECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Starts the video session only when camera, audio and both storage permissions
                // are already granted. Otherwise all four are requested, and RxPermissions emits
                // true only if every one is granted.
                if (ActivityCompat.checkSelfPermission(SubWebActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SubWebActivity.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SubWebActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SubWebActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    initVideo();
                } else {
                    new RxPermissions(SubWebActivity.this)
                            .request(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        initVideo();
                                    } else {
                                        Toast.makeText(SubWebActivity.this, "权限被拒绝，请在设置里面开启相应权限，" +
                                                "若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                }
            }
        });

        webView.registerHandler("GFAPP_STOPVIDEORECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // With no prepared recorder or no current file, the user sees a toast and the page
                // gets no reply.
                if (audioManager == null || audioManager.getCurrentFilePath() == null) {
                    ToastUtil.show("您还未开始录像！");
                } else {
                    // The file path is read before cancel, and the manager is set to null so that
                    // the next surfaceCreated prepares a new one. The reply carries the path as
                    // "data".
                    String fileName = audioManager.getCurrentFilePath();
                    audioManager.cancel();
                    audioManager = null;
                    surfaceView.setVisibility(View.GONE);
                    JSONObject message = new JSONObject();
                    try {
                        message.put("err","");
                        message.put("data",fileName);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    function.onCallBack(message.toString());
                }

            }
        });

        webView.registerHandler("GFAPP_UPLOADFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("UPLOADFILE",data,function);
                // Saved for result code 100, which parses this JSON for url, fileKey, headers and
                // params and passes uploadFileFunction to the upload call.
                uploadFileData = data;
                uploadFileFunction = function;
            }
        });

        webView.registerHandler("GFAPP_SAVEFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("SAVEFILE",data,function);
            }
        });

        webView.registerHandler("GFAPP_OPENFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("OPENFILE",data,function);
            }
        });

        webView.registerHandler("GFAPP_OPENWEBVIEW", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (CommonUtils.isNull(data) || !URLUtil.isNetworkUrl(data.replaceAll("\"",""))){
                    return;
                }
                // Opens another instance of this activity for the new address, so each nested page
                // gets its own WebView and handlers.
                Intent intent = new Intent(SubWebActivity.this,SubWebActivity.class);
                intent.putExtra("path",data.replaceAll("\"",""));
                startActivity(intent);
                function.onCallBack(data);
            }
        });
    }

    /**
     * Asks the media scanner to index the file so that it appears in gallery apps.
     */
    private void updatePhotos(Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(fileUri);
        this.sendBroadcast(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 99, 100 and 20 answer image choice, file upload and code scanning through
        // the callbacks stored by their handlers.
        switch (requestCode) {
            case 99:
                chooseAbove(resultCode,data);
                break;
            case 100:
                if (RESULT_OK == resultCode){
                    // Defaults are used when a key is missing: the field name "file", with an
                    // empty URL, token and file type. A JSON error keeps whatever was parsed
                    // before it.
                    String fileKey = "file";
                    String url = "";
                    String token = "";
                    String fileType = "";
                    try {
                        JSONObject jsonObject = new JSONObject(uploadFileData);
                        if (jsonObject.has("fileKey")){
                            fileKey = jsonObject.getString("fileKey");
                        }
                        if (jsonObject.has("url")){
                            url = jsonObject.getString("url");
                        }
                        if (jsonObject.has("headers")){
                            // getString returns the text of a nested object, which is parsed again
                            // here, so "headers" and "params" work whether sent as objects or as
                            // JSON strings.
                            String headers = jsonObject.getString("headers");
                            JSONObject headersJson = new JSONObject(headers);
                            if (headersJson.has("Authorization")){
                                token = headersJson.getString("Authorization");
                            }
                        }
                        if (jsonObject.has("params")){
                            JSONObject jsonParams = new JSONObject(jsonObject.getString("params"));
                            if (jsonParams.has("fileType")){
                                fileType = jsonParams.getString("fileType");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // Without an upload URL the user sees a toast and nothing is uploaded; the
                    // page gets no reply.
                    if (CommonUtils.isNull(url)){
                        Toast.makeText(this,"上传失败！",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Turns the returned content URI into a file path; uploadFileFunction is
                    // handed to FileModel to answer the page.
                    String path = CommonUtils.handleImageOnKitKat(data,this);
                    File file = new File(path);
                    FileModel.getIns().uploadFileT(fileKey,file,url,token,fileType,uploadFileFunction);
                }
                break;
            case 20:
                // A cancelled scan delivers no intent, so nothing is reported.
                if (data == null){
                    return;
                }
                String s = data.getStringExtra("result");
                Log.d("扫描结果",s);
                // A non-empty "result" becomes {"err":"","data":<text>}; an empty one only shows a
                // toast.
                if (!CommonUtils.isNull(s)){

                    JSONObject message = new JSONObject();
                    try {
                        message.put("err","");
                        message.put("data",s);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    scanCodeFunction.onCallBack(message.toString());
                }else {
                    Toast.makeText(SubWebActivity.this,"请扫描有效二维码。",Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                Uri uri = data == null ? null : data.getData();
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK is handled. JsManage's image URI is sent to the media scanner first; then the
     * URI in the intent is preferred, and JsManage's image URI is used when the intent or its data
     * is null.
     */
    private void chooseAbove(int resultCode, Intent data){
        if (RESULT_OK == resultCode) {
            updatePhotos(jsManage.getImageUri());
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    onImageChosen(uri);
                } else {
                    onImageChosen(jsManage.getImageUri());
                }
            } else {
                onImageChosen(jsManage.getImageUri());
            }
        }
    }

    /**
     * For "type" equal to "base64", the bitmap is encoded into a data:image/jpeg URL; any other
     * type sends a file path. The reply is {"err", "type", "data":[path]}. An IOException leaves
     * the path empty and puts its message in "err".
     */
    private void onImageChosen(Uri uri) {
        String base= null;
        String path= "";
        String err= "";
        try {
            JSONObject jsonObject = new JSONObject(chooseImageData);
            if ("base64".equals(jsonObject.optString("type"))){
                try {
                    base = CommonUtils.strEncode(CommonUtils.getBitmapFormUri(SubWebActivity.this,uri));
                    path = "data:image/jpeg;base64,"+ base;
                } catch (IOException e) {
                    e.printStackTrace();
                    err = e.getMessage();
                }
            }else {
                path = CommonUtils.getPath(this,uri);
            }
            JSONObject message = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                array.put(path);
                Log.d(">>>>>地址:",path);
                message.put("err",err);
                message.put("type",jsManage.getSelectType());
                message.put("data",array);
            }catch (JSONException e){
                e.printStackTrace();
            }
            chooseImageFunction.onCallBack(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only on the first page does the default
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
