package com.android.gfyl.gateway.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.webkit.WebViewAssetLoader;

import cn.jpush.android.api.JPushInterface;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.api.FileModel;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.manage.AudioManager;
import com.android.gfyl.gateway.manage.JsManage;
import com.android.gfyl.gateway.manage.VideoManager;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.gateway.utils.DevicesUtils;
import com.android.gfyl.gateway.utils.NetWorkUtils;
import com.android.gfyl.gateway.utils.RFIDUtils;
import com.android.gfyl.gateway.view.GraffitiView;
import com.android.gfyl.library.rxbus.Events;
import com.android.gfyl.library.rxbus.RxBus;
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
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Implements SurfaceHolder.Callback so the recorder follows the lifetime of the video surface, and
 * View.OnClickListener for the title back button and the three video control buttons.
 */
public class WebActivity extends BasicActivity implements SurfaceHolder.Callback, View.OnClickListener {


    /**
     * Created in initView once webView exists, used by the APP_* handlers and dispatchKeyEvent,
     * and released in onDestroy.
     */
    RFIDUtils rfidUtils;

    /**
     * Time of the last back press made when the WebView had no history. It starts at 0, so the
     * first such press always shows the exit toast rather than exiting.
     */
    long time;

    /**
     * Drawing overlay; save_btn writes its bitmap and hides edit_img_layout.
     */
    GraffitiView graffiti_img;
    RelativeLayout edit_img_layout;
    Button save_btn;

    RelativeLayout title_layout;
    TextView title_name;
    ImageView title_back;

    @Override
    protected int getLayout() {
        return R.layout.activity_web_layout;
    }

    /**
     * Holds the current surface between surfaceCreated/surfaceChanged and surfaceDestroyed, and is
     * null before the surface exists and after it is destroyed.
     */
    SurfaceHolder surfaceHolder = null;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(Bundle savedInstanceState) {

        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);

        graffiti_img = findViewById(R.id.graffiti_img);
        edit_img_layout = findViewById(R.id.edit_img_layout);
        save_btn = findViewById(R.id.save_btn);
        // Saving hides the whole edit overlay, so the drawing stays on screen only until it is
        // saved.
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graffiti_img.saveBitmap();
                edit_img_layout.setVisibility(View.GONE);
            }
        });

        // Built before webViewRegisterHandler runs, because most handlers forward their calls to
        // jsManage.handle.
        jsManage = new JsManage(this);


        if (getIntent().hasExtra("path")) {
            path = getIntent().getStringExtra("path");
        }
        Log.d("path网页加载地址:", path);

        if (getIntent().hasExtra("openNotice")) {
            openNotice = getIntent().getBooleanExtra("openNotice", false);
        }

        // Applied after any "path" override, so the extra parameter is appended to whichever start
        // URL is used. The dialog reload in showLoadCodeDialog reuses this same path.
        if (getIntent().hasExtra("parameter")) {
            path = com.android.gfyl.library.utils.CommonUtils.addURLParam(path, getIntent().getStringExtra("parameter"));
        }

        DevicesUtils.getSoftwareVersion(this);

        title_layout = findViewById(R.id.title_layout);
        title_name = findViewById(R.id.title_name);
        title_back = findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        // Only http(s)://localhost URLs match this builder. setHttpAllowed is needed because the
        // default start URL is plain http.
        assetLoader = new WebViewAssetLoader.Builder()
                .setHttpAllowed(true)
                .setDomain("localhost");

        bigFrame = findViewById(R.id.accept_big_frame);
        smallFrame = findViewById(R.id.accept_small_frame);
        videOperate = findViewById(R.id.vide_operate);

        findViewById(R.id.video_hang_up).setOnClickListener(this);
        findViewById(R.id.video_camera_switch).setOnClickListener(this);
        findViewById(R.id.video_reduce).setOnClickListener(this);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView = findViewById(R.id.video_view);
        // Registers this activity, so surfaceCreated prepares the recorder as soon as the
        // SurfaceView gets its surface.
        surfaceView.getHolder().addCallback(this);
        webView = findViewById(R.id.web_layotu);

        // Adds the asset path handler to the builder. This has to happen before any request
        // reaches shouldInterceptRequest, which builds the loader from this builder.
        local();

        // Passing true also clears the disk cache, so cached copies from earlier runs are not
        // reused.
        webView.clearCache(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//5.0+ https页面不加载http资源
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces the whole default user agent with this literal string, so pages no longer see
        // the usual WebView user agent.
        webView.getSettings().setUserAgentString("User-Agent:Android");
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The load code stored in SpfManager is added to the URL on every load. showLoadCodeDialog
        // repeats this same step after a new code is entered.
        String url = com.android.gfyl.library.utils.CommonUtils.addURLLoadCode(path, SpfManager.getSpfManager().getLoadCode());
        webView.loadUrl(url);
        Log.d("网页加载地址:", url);

        // A subclass of BridgeWebViewClient, so the jsbridge message handling stays in place while
        // resource interception and page hooks are added.
        webView.setWebViewClient(new MyWebViewClient(webView));

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setOnKeyListener(new MyOnKeyListener());

        // Returns false so every touch still reaches the page. Only ACTION_DOWN events count
        // toward the ten-tap code dialog.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) clickShowUserId();
                return false;
            }
        });

        webViewRegisterHandler();
        rxBusInit();

        // The RFID helper receives the WebView, so it can talk to the page itself.
        rfidUtils = RFIDUtils.getInstance(this, webView);

    }

    /**
     * Uptime timestamps of the last ten taps, oldest first. All entries start at 0.
     */
    long[] mClicks = new long[10];

    /**
     * Shifts the window left by one and puts the newest tap last, so mClicks[0] holds the tenth
     * most recent tap. With ten taps at 1000, 1400, ..., 4600 ms, the check 1000 >= 4600 - 5000
     * holds and the dialog opens. With a gap of more than 5 s in between, mClicks[0] is too old
     * and nothing happens.
     */
    public void clickShowUserId() {
        //记录最近10次点击的时间
        System.arraycopy(mClicks, 1, mClicks, 0, mClicks.length - 1);
        mClicks[mClicks.length - 1] = SystemClock.uptimeMillis();
        if (mClicks[0] >= (SystemClock.uptimeMillis() - 5000)) {
            //SystemClock.uptimeMillis()是自开机以后的毫秒数
            //5秒内连续点击10次时弹出识别码输入框

            showLoadCodeDialog();

        }
    }

    /**
     * A non-cancelable dialog for the load code. An empty entry keeps the dialog open, and a valid
     * entry stores the code and reloads the page with it.
     */
    private void showLoadCodeDialog() {

        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_inpput_layout, null);
        EditText valueView = linearLayout.findViewById(R.id.dialog_code);

        new AlertDialog.Builder(this)
                .setTitle("请输入识别码").setCancelable(false)
                .setView(linearLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // For empty input, Dialog's private mShowing flag is set to false, so the
                        // dismiss that follows the button click does nothing and the dialog stays
                        // on screen. If the reflection throws, the exception is only logged and
                        // the dialog closes as usual.
                        if (com.android.gfyl.library.utils.CommonUtils.isNull(valueView.getText())) {
                            Toast.makeText(WebActivity.this, "请输入识别码", Toast.LENGTH_SHORT).show();

                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

                                field.setAccessible(true);

                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }

                        // The code is persisted before the reload, so later launches also add it
                        // through initView.
                        SpfManager.getSpfManager().setLoadCode(valueView.getText().toString());

                        try {
                            // Sets mShowing back to true, so the dismiss after this click really
                            // closes the dialog, including after an earlier empty entry set it to
                            // false.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

                            field.setAccessible(true);

                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Starts from the path field, so a "parameter" extra added in initView is
                        // kept, and then appends the new load code.
                        String url = path;

                        url = com.android.gfyl.library.utils.CommonUtils.addURLLoadCode(url, SpfManager.getSpfManager().getLoadCode());
                        webView.loadUrl(url);

                    }
                }).show();

    }


    /**
     * The builder is kept instead of a built loader, and shouldInterceptRequest calls build() on
     * it for each request.
     */
    WebViewAssetLoader.Builder assetLoader;

    @SuppressLint("RestrictedApi")
    private void local() {

        // The handler receives the request path relative to "/". An empty path and any path
        // without a dot are served as index.html, so an in-app route such as
        // pages/h5-root/pages/news/index gets the app shell. A path like static/app.js is opened
        // as that asset.
        assetLoader.addPathHandler("/", path -> {
            try {
                if (path.isEmpty())
                    path = "index.html";
                InputStream stream = (path.indexOf(".") == -1) ?
                        webView.getContext().getAssets().open("index.html", AssetManager.ACCESS_STREAMING) :
                        webView.getContext().getAssets().open(path, AssetManager.ACCESS_STREAMING);

                // The MIME type comes from the requested path, not from the file that was opened.
                // So an extensionless route served as index.html still gets "text/html" from the
                // else branch.
                String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                String mime = "";
                if (!TextUtils.isEmpty(extension)) {
                    // JavaScript modules and WebAssembly get fixed types here. Every other
                    // extension is looked up through MimeTypeMap.
                    if (path.endsWith(".js") || path.endsWith(".mjs")) {
                        mime = "application/javascript";
                    } else if (path.endsWith(".wasm")) {
                        mime = "application/wasm";
                    } else {
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                } else {
                    mime =  "text/html";
                }

                // Encoding is left null, and the stream is handed to the WebView to read.
                return new WebResourceResponse(mime, null, stream);
            } catch (Exception e) {
                // A missing asset or any other failure is logged, and null is returned, so the
                // WebView handles that request itself.
                e.printStackTrace();
            }
            return null;
        });
    }

    /**
     * Subscribes, tied to this activity, to NOTICE events and forwards each one to the page as a
     * GFSDK_OPENURL call.
     */
    private void rxBusInit() {

        RxBus.getInstance().with(this).setEvent(Events.NOTICE).onNext(new Action1<Events<?>>() {
            @Override
            public void call(Events<?> ev) {
                // The event content must be a Bundle; a different type fails this cast.
                Bundle bundle = (Bundle) ev.content;


                JSONObject object = new JSONObject();
                try {
                    // Uses the Bundle's h5Path when it is present, otherwise the news list route
                    // with type=3. The page receives {"h5Path": ...} as a JSON string.
                    object.put("h5Path", !CommonUtils.isNull(bundle.getString("h5Path")) ? bundle.getString("h5Path") : "/pages/h5-root/pages/news/index?type=3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The page's reply to GFSDK_OPENURL is only logged.
                webView.callHandler("GFSDK_OPENURL", object.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.d(">>>>", "来自GFSDK_ACTIVEDweb的回传数据：" + data);
                    }
                });

            }
        }).create();

    }

    private class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            Log.e("路径：", "WebView3:" + view.getUrl() + "\\n   URL3:" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegates to the bridge client, so its own URL handling for bridge messages keeps
            // working.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The indicator is created and shown only while the field is still null, and
            // onPageFinished dismisses it.
            if (uiProgressView == null) {
                uiProgressView = new UIProgressView(WebActivity.this, UIProgressView.TYPE_MESSAGE);
                uiProgressView.setMessage("加载中...");
                uiProgressView.setLoadBackgroundResource(R.drawable.loading);
                uiProgressView.show();
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {

            return assetLoader.build().shouldInterceptRequest(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {


            // After each page finishes, a global window.GFAPP is set to true in that page, before
            // the bridge client's own onPageFinished runs.
            view.loadUrl("javascript:(function() {" +
                    "window.GFAPP = true" +
                    " })()");

            // Guarded because a page can finish when the indicator was never shown or has already
            // been dismissed.
            if (uiProgressView != null && uiProgressView.isShowing()) {
                uiProgressView.dismiss();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels that load; the handler never proceeds past it.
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
     * Keeps the titles stack and the title bar in step with the page titles reported by the
     * WebView.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Hidden by default. The four root page titles (login, home, workbench, personal
            // centre) leave it hidden, and they are matched by exact string.
            title_layout.setVisibility(View.GONE);
            Log.d("title:", title + "utl:" + view.getUrl());
            // A title that appears inside the URL, such as when the WebView falls back to the URL
            // for an untitled page, is treated as a step back.
            if (title.equals("登录") || title.equals("主页") || title.equals("工作台") || title.equals("个人中心") || view.getUrl().contains(title)) {
                // Step back: pops one title while more than one remains and shows the new top.
                // With ["A","B"], this leaves ["A"] and shows "A".
                if (view.getUrl().contains(title)) {
                    title_layout.setVisibility(View.VISIBLE);
                    if (titles.size() > 1) {
                        titles.remove(titles.size() - 1);
                        title_name.setText(titles.get(titles.size() - 1));
                    }
                } else {
                    // Reaching a root page resets the stack, so the next titled page starts a new
                    // history.
                    titles.clear();
                }
            } else {
                // Any other title is shown and pushed. A title can be pushed again when the same
                // page reports it twice.
                title_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title) && !view.getUrl().contains(title)) {
                    title_name.setText(title);
                    titles.add(title);
                }
            }
        }
    }

    /**
     * Stack of shown page titles, with the current one last. Every pop checks size() > 1, so at
     * least one title stays once the stack is not empty.
     */
    List<String> titles = new ArrayList<>();

    /**
     * Start URL, served from assets by default. It may be replaced or extended from the launching
     * Intent.
     */
    String path = "http://localhost";

    /**
     * Handles the back key inside the WebView first. It goes back and pops a title only when there
     * is history and more than one title. Otherwise it returns false, so onKeyDown decides.
     */
    private class MyOnKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (webView.canGoBack() && titles.size() > 1) {
                            webView.goBack();
                            titles.remove(titles.size() - 1);
                            title_name.setText(titles.get(titles.size() - 1));
                            return true;
                        }
                }
            }
            return false;
        }
    }

    boolean openNotice = false;

    /**
     * Each time the surface is created, the recorder singleton is fetched with the mh_video folder
     * on external storage and prepared on this holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        audioManager = AudioManager.getInstance(Environment.getExternalStorageDirectory() + "/mh_video");
        audioManager.prepareAudio(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared first, then any recording is cancelled, because the surface it
        // used is gone.
        surfaceHolder = null;
        if (audioManager != null) {
            audioManager.cancel();
        }
    }

    /**
     * The video buttons assume a VideoManager started through GFAPP_STARTVIDEORECORD. The title
     * back button behaves like the WebView back key, but it calls goBack unconditionally.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_camera_switch:
                videoManager.switchCaema();
                break;

            // Hanging up closes the call and drops the manager, so the next start builds a new
            // one.
            case R.id.video_hang_up:
                videoManager.closeVideo(true);
                videoManager = null;
                break;

            case R.id.video_reduce:
                videoManager.reduce();
                break;

            // The stack pop keeps at least one title, even when the WebView has no history to go
            // back to.
            case R.id.title_back:
                webView.goBack();
                if (titles.size() > 1) {
                    titles.remove(titles.size() - 1);
                    title_name.setText(titles.get(titles.size() - 1));
                }
                break;
        }
    }

    /**
     * Closes any running call first, so only one VideoManager is active. It then shows the local
     * preview and joins the room with the id "10000" as given.
     */
    private void initVideo() {
        if (videoManager != null) {
            videoManager.closeVideo(true);
            videoManager = null;
        }
        videoManager = new VideoManager(videOperate, bigFrame, smallFrame, "10000", this);
        videoManager.showLocalView();
        videoManager.connectToRoom();
        videoManager.setmOnStreanLoadViewListener(new VideoManager.OnStreamLoadViewListener() {
            @Override
            public void remoteView(boolean loadSucees, int uid) {

            }

            @SuppressLint("WrongConstant")
            @Override
            public void localView(boolean loadSucees, int uid) {

                // The video frames and buttons become visible only once the local stream has
                // loaded successfully. Remote stream events are ignored.
                if (loadSucees) {
                    bigFrame.setVisibility(View.VISIBLE);
                    smallFrame.setVisibility(View.VISIBLE);
                    videOperate.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    AudioManager audioManager;
    public BridgeWebView webView;
    JsManage jsManage;

    private UIProgressView uiProgressView;
    private RelativeLayout bigFrame;            //全屏view
    private LinearLayout smallFrame;            //小屏view
    private LinearLayout videOperate;           //操作按钮
    /**
     * Null until video starts and again after a hang-up or when the activity is destroyed.
     */
    private VideoManager videoManager;          //视频管理工具类
    SurfaceView surfaceView;
    /**
     * Created lazily by GFAPP_STARTSHOCK; GFAPP_STOPSHOCK and onDestroy cancel it.
     */
    Vibrator vibrator;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to JPush, as its API expects from each activity.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The vibration pattern repeats until cancelled, so it is stopped here together with the
        // video call.
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (videoManager != null) {
            videoManager.closeVideo(true);
            videoManager = null;
        }
        // Child views are removed before destroy(), and the RFID helper is released last.
        webView.removeAllViews();
        webView.destroy();
        rfidUtils.destroy();
    }

    /**
     * Binds each bridge name the page can call to native code. Every handler answers through its
     * CallBackFunction. Many answers use {"err": "", "data": ...}, and several calls are forwarded
     * to jsManage.handle under the name without the GFAPP_ prefix.
     */
    private void webViewRegisterHandler() {


        // Stores the token and registers push with the userId after removing its quotes. The
        // page's data is echoed back, but if the JSON is malformed the exception is logged and no
        // answer is sent.
        webView.registerHandler("GFAPP_LOGIN", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    JSONObject object = new JSONObject(data);
                    if (object.has("token")) {
                        SpfManager.getSpfManager().setToken(object.getString("token"));
                    }
                    if (object.has("userId")) {
                        String u = object.getString("userId");
                        u = u.replaceAll("\"", "");
                        Log.d("用户id>>>>", u);
                        CommonUtils.registerPush(u, WebActivity.this);
                    }

                    function.onCallBack(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        webView.registerHandler("GFAPP_LOGOUT", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // The alias sequence number is random in 1..99999; for example, Math.random() =
                // 0.5 gives 50000. Stored preferences are then cleared and the push service is
                // stopped before the page gets its echo.
                JPushInterface.deleteAlias(WebActivity.this, (int) (Math.random() * 99999 + 1));//清除jpush别名
                SpfManager.getSpfManager().clearSp();
                JPushInterface.stopPush(getApplicationContext());//停止推送服务

                function.onCallBack(data);
            }
        });
        webView.registerHandler("GFAPP_GETNETWORK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers with the current network type name as {"err": "", "data": name}.
                JSONObject object = new JSONObject();
                try {
                    object.put("err", "");
                    object.put("data", NetWorkUtils.getNetworkTypeName(WebActivity.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(object.toString());
            }
        });
        webView.registerHandler("GFAPP_GETGEOINFO", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                jsManage.handle("GETGEOINFO", data, function);
            }
        });

        webView.registerHandler("GFAPP_CLOSEWEBVIEW", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // finish() only schedules the close, so the callback still reaches the page
                // afterwards.
                finish();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("GFAPP_CHOOSEIMAGE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("CHOOSEIMAGE", data, function);
                // The pending callback and the request JSON are kept for onImageChosen. A new call
                // overwrites them, so only the latest request gets the result.
                chooseImageFunction = function;
                chooseImageData = data;
            }
        });

        // Keeps the callback for the scan result that onActivityResult handles under request code
        // 20. Later calls replace the stored callback.
        webView.registerHandler("GFAPP_SCANCODE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("SCANCODE", data, function);
                scanCodeFunction = function;
                scanCodeData = data;
            }
        });


        webView.registerHandler("GFAPP_STARTSHOCK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (vibrator == null) {
                    vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                }
                // With repeat index 0, the whole pattern loops: 100 ms pause, then 1000 ms of
                // vibration, until the vibrator is cancelled.
                long[] pattern = {100, 1000}; // 等待100ms，震动1000ms，循环
                vibrator.vibrate(pattern, 0);

                function.onCallBack(data);
            }
        });


        webView.registerHandler("GFAPP_STOPSHOCK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Without an earlier start there is nothing to cancel, so only a toast is shown.
                // The page gets its echo either way.
                if (vibrator != null) {
                    vibrator.cancel();
                } else {
                    Toast.makeText(WebActivity.this, "您还未开启震动！", Toast.LENGTH_SHORT).show();
                }

                function.onCallBack(data);
            }
        });

        webView.registerHandler("GFAPP_STARTRECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("STARTRECORD", data, function);
            }
        });

        webView.registerHandler("GFAPP_STOPRECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("STOPRECORD", data, function);
            }
        });


        // Starts the video call only when camera, microphone and both storage permissions are
        // held. Otherwise it asks for all four at once.
        webView.registerHandler("GFAPP_STARTVIDEORECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {


                boolean cameraP = ActivityCompat.checkSelfPermission(WebActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean recordAudioP = ActivityCompat.checkSelfPermission(WebActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                boolean readP = ActivityCompat.checkSelfPermission(WebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                boolean writeP = ActivityCompat.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (cameraP && recordAudioP && readP && writeP) {
                    initVideo();
                } else {
                    RxPermissions rxPermissions = new RxPermissions(WebActivity.this);
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // RxPermissions emits true only when every requested
                                    // permission was granted; a single refusal shows the settings
                                    // toast instead.
                                    if (aBoolean) {
                                        initVideo();
                                    } else {
                                        Toast.makeText(WebActivity.this, "权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }

            }
        });

        webView.registerHandler("GFAPP_STOPVIDEORECORD", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {


                // Answers with the recorded file path, then cancels and drops the recorder and
                // hides the surface. A new recorder is made only in surfaceCreated. With no
                // recorder or no file, only a toast is shown and the page gets no answer.
                if (audioManager != null && audioManager.getCurrentFilePath() != null) {
                    String s = audioManager.getCurrentFilePath();
                    audioManager.cancel();
                    audioManager = null;
                    surfaceView.setVisibility(View.GONE);

                    JSONObject object = new JSONObject();
                    try {
                        object.put("err", "");
                        object.put("data", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    function.onCallBack(object.toString());
                } else {
                    ToastUtil.show("您还未开始录像！");
                }
            }
        });

        webView.registerHandler("GFAPP_UPLOADFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                jsManage.handle("UPLOADFILE", data, function);
                // The upload request JSON and callback are kept for request code 100 in
                // onActivityResult, which reads the target URL and headers from them.
                uploadFileData = data;
                uploadFileFunction = function;
            }
        });

        webView.registerHandler("GFAPP_SAVEFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("SAVEFILE", data, function);
            }
        });

        webView.registerHandler("GFAPP_OPENFILE", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("OPENFILE", data, function);
            }
        });

        webView.registerHandler("GFAPP_OPENWEBVIEW", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Quotes are stripped so a JSON string value becomes a bare URL. Only http or
                // https URLs open SubWebActivity and get an echo; anything else is ignored without
                // an answer.
                if (!CommonUtils.isNull(data) && URLUtil.isNetworkUrl(data.replaceAll("\"", ""))) {

                    Intent intent = new Intent(WebActivity.this, SubWebActivity.class);
                    intent.putExtra("path", data.replaceAll("\"", ""));
                    startActivity(intent);

                    function.onCallBack(data);

                }

            }
        });


        // The RFID helper receives the callback and answers the page itself once it has
        // initialised.
        webView.registerHandler("APP_CONNECT", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //初始化RFID
                rfidUtils.initRFID(function);
            }
        });

        // 开启读取标签
        webView.registerHandler("APP_READ", new BridgeHandler() {
            // Starts tag reading and echoes back right away, without waiting for any tags.
            @Override
            public void handler(String data, CallBackFunction function) {
                rfidUtils.readTag();
                function.onCallBack(data);
            }
        });

        // 停止读取标签
        webView.registerHandler("APP_END", new BridgeHandler() {
            // Stops tag reading and echoes back right away.
            @Override
            public void handler(String data, CallBackFunction function) {
                rfidUtils.stopTag();
                function.onCallBack(data);
            }
        });

        //设置rfid功率
        webView.registerHandler("APP_SET_RFID_POWER", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {


                try {
                    // The data has its quotes removed and is parsed as the power. For example,
                    // "\"20\"" sets 20. A null becomes "null", which fails to parse like any other
                    // text.
                    rfidUtils.setPower(Integer.parseInt(String.valueOf(data).replaceAll("\"", "")));
                } catch (NumberFormatException e) {
                    Toast.makeText(WebActivity.this, "功率设置失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                function.onCallBack(data);
            }
        });


        webView.registerHandler("GFAPP_GETIMEI", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                jsManage.handle("GETIMEI", data, function);

            }
        });


    }

    /**
     * Broadcasts a media scan for the URI, so the system media store picks up the file.
     */
    private void updatePhotos(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Pending callbacks and request JSON kept by the upload, image and scan handlers until their
     * activity result arrives.
     */
    private CallBackFunction uploadFileFunction;
    private String uploadFileData;

    private CallBackFunction chooseImageFunction;
    private String chooseImageData;

    private CallBackFunction scanCodeFunction;
    private String scanCodeData;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 99 carries the chosen or captured image for GFAPP_CHOOSEIMAGE.
            case 99:

                chooseAbove(resultCode, data);

                break;

            // Request code 100 uploads the picked file, using the settings from the last
            // GFAPP_UPLOADFILE call, and only on RESULT_OK.
            case 100:
                if (Activity.RESULT_OK == resultCode) {

                    JSONObject object = null;
                    String url = "";
                    String fileKey = "file";
                    String token = "";
                    String fileType = "";

                    try {
                        // "headers" and "params" are read with getString and parsed again, so they
                        // can arrive as nested objects or as JSON strings. The field key defaults
                        // to "file", and the token comes from headers.Authorization.
                        object = new JSONObject(uploadFileData);

                        if (object.has("fileKey")) {
                            fileKey = object.getString("fileKey");
                        }

                        if (object.has("url")) {
                            url = object.getString("url");
                        }

                        if (object.has("headers")) {
                            String h = object.getString("headers");

                            JSONObject headers = new JSONObject(h);

                            if (headers.has("Authorization")) {
                                token = headers.getString("Authorization");
                            }
                        }
                        if (object.has("params")) {

                            JSONObject params = new JSONObject(object.getString("params"));

                            if (params.has("fileType")) {
                                fileType = params.getString("fileType");
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With no upload URL, a failure toast is shown and the page gets no answer.
                    if (CommonUtils.isNull(url)) {

                        Toast.makeText(this, "上传失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The picked content is resolved to a file path, and the upload answers the
                    // page through the stored uploadFileFunction.
                    String path = CommonUtils.handleImageOnKitKat(data, WebActivity.this);

                    File file = new File(path);


                    FileModel.getIns().uploadFileT(fileKey, file, url, token, fileType, uploadFileFunction);

                }
                break;
            case 101:
                if (data != null) {
                    data.getData();
                }
                break;

            // Request code 20 returns the scan result.
            case 20:
                //扫码结果
                if (data == null) {
                    // A null result Intent ends handling without answering the page.
                    return;
                }
                // A non-empty "result" extra is sent to the page as {"err": "", "data": result};
                // an empty one shows a toast instead.
                String s = data.getStringExtra("result");
                if (!CommonUtils.isNull(s)) {

                    JSONObject object = new JSONObject();
                    try {
                        object.put("err", "");
                        object.put("data", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    scanCodeFunction.onCallBack(object.toString());
                } else {
                    Toast.makeText(this, "请扫描有效二维码。", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Acts only on RESULT_OK. The media scan always uses jsManage's image URI, and the image used
     * is the result's data URI or, when that is missing, the same jsManage URI.
     */
    private void chooseAbove(int resultCode, @Nullable Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos(jsManage.getImageUri());
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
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
     * Reads the "type" option from the stored request. For "base64", the image is sent as a JPEG
     * data URL; otherwise it is sent as a file path.
     */
    private void onImageChosen(Uri uri) {
        try {
            String s = null;
            String err = "";
            JSONObject object1 = new JSONObject(chooseImageData);
            if ("base64".equals(object1.optString("type"))) {
                String base64 = null;
                try {
                    base64 = CommonUtils.strEncode(CommonUtils.getBitmapFormUri(this, uri));
                    // The prefix always says image/jpeg, whatever the source format.
                    s = "data:image/jpeg;base64,"+base64;
                } catch (IOException e) {
                    e.printStackTrace();
                    err = e.getMessage();
                }
            } else {
                s = CommonUtils.getPath(WebActivity.this, uri);
            }



            // Answers with {"err": ..., "type": jsManage.getSelectType(), "data": [item]}. If the
            // base64 step fails, err holds the exception message and the item is null.
            JSONObject object = new JSONObject();
            try {

                JSONArray array=new JSONArray();
                array.put(s);
                object.put("err", err);
                object.put("type", jsManage.getSelectType());
                object.put("data", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            chooseImageFunction.onCallBack(object.toString());

        } catch (JSONException e) {
            // Malformed stored request JSON is logged and no answer is sent.
            e.printStackTrace();
        }
    }

    /**
     * Reached when the WebView key listener did not consume the back key. The key is always
     * consumed here. With history, this goes back without popping titles; without history, a
     * second press within 1500 ms ends the process.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//当返回键被按下时
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11200
                // ms (difference 1200) exits, while a press at 12000 ms (difference 2000) shows
                // the toast again.
                if ((System.currentTimeMillis() - time) > 1500) {
                    Toast.makeText(WebActivity.this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
                    time = System.currentTimeMillis();
                } else {
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only key-down events with key code 293 are taken; every other event goes through the normal
     * dispatch.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // 硬件按键按下时切换网页端的RFID盘点状态
        if (event.getKeyCode() == 293 && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(">>>>>>", "按键。。。。。。。。。。。。。。: ");
            // The choice follows the helper's loop flag, not any state of the page. While reading
            // is looping the page is asked to end checking, otherwise to start it. Its reply is
            // only logged.
            if (rfidUtils.getLoopFlagState()) {
                webView.callHandler("JS_END_CHECK", null, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e("回传数据", "来自web的回传数据：" + data);
                    }
                });
            } else {
                webView.callHandler("JS_START_CHECK", null, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e("回传数据", "来自web的回传数据：" + data);
                    }
                });
            }


            // The key-down is consumed, so the focused view never sees it.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


}
