/*
 * Robolectric tests drive the web shell through its JavaScript bridge. Each test builds a
 * WebActivity, a SubWebActivity or MainActivity's workbench tab, then uses BridgePage to post a
 * handler message into the WebView and read back the reply the shell returns. setUp gives every
 * test the same start: a logged-in admin session, an empty load code and granted phone, location
 * and storage permissions. The assertions then check what the handlers leave behind in SpfManager,
 * JPushInterface, the shadows of system services, started intents and the headers GatewayServer
 * recorded.
 */
package com.android.gfyl.gateway.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.*;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gfyl.gateway.BridgePage;
import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.module.WorkbenchFragmentWeb;
import com.android.gfyl.gateway.receiver.PushReceiver;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.stub.GatewayServer;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** The web shell: the page's bridge calls to WebActivity, SubWebActivity and the workbench tab. */
@RunWith(RobolectricTestRunner.class)
public class WebShellJobTest {
    /**
     * Application context that the shadows, system services and test intents act on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayServer server;
    /**
     * Admin token from setUp; the login test hands it to the page and expects it back in
     * SpfManager and in the push registration header.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server();
        // Cleared before logging in, so values written by an earlier test do not carry into this
        // one.
        SpfManager.getSpfManager().clearSp();
        token = TestSession.login("admin", "123456").getToken();
        // Each test starts with an empty load code; a test that needs one sets it itself, as the
        // login test does with K9.
        SpfManager.getSpfManager().setLoadCode("");
        // Granted up front so that the IMEI, location and file handlers are not refused; the IMEI
        // test withdraws phone-state access itself to see the refusal.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION,
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /** The page's part: sends {handlerName, data, callbackId} and returns what goes back to the page. */
    private static JSONObject page(WebView web, String handler, Object data) throws Exception {
        // The reply carries responseId and, when the handler answers with data, responseData.
        return BridgePage.call(web, handler, data);
    }

    /**
     * getString throws when the reply has no responseData, so a reply that may lack data is read
     * through page() and has(), as the IMEI test does.
     */
    private static String answer(WebView web, String handler, Object data) throws Exception {
        return page(web, handler, data).getString("responseData");
    }

    /** The last message handed to the page's WebViewJavascriptBridge._handleMessageFromNative. */
    private WebActivity web() {
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("path", "http://localhost/")
                .putExtra("parameter", "{\"id\":\"7\"}")).setup().get();
    }

    @Test
    public void pageLogsInThroughTheBridgeAndGetsTheAnswer() throws Exception {
        // This later login replaces the stored session, so finding the admin token stored
        // afterwards shows that the GFAPP_LOGIN handler wrote it.
        TestSession.login("lina", "654321");
        SpfManager.getSpfManager().setLoadCode("K9");
        // Built without extras, so the shell loads its home address with the K9 load code appended
        // as the only query parameter.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = activity.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("http://localhost?loadCode=K9", shadowOf(web).getLastLoadedUrl());
        // Dynamic proxy that implements WebResourceRequest by returning the root Uri from whatever
        // method is invoked, which is enough for a client that only asks for the URL.
        WebResourceRequest root = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("http://localhost/"));
        // The \A delimiter makes Scanner return the whole intercepted response body as one token.
        String html = new Scanner(client.shouldInterceptRequest(web, root).getData(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<title>主页</title>"));
        // Page start shows the loading dialog and page finish dismisses it; getLatestDialog
        // returns that same dialog both times.
        client.onPageStarted(web, "http://localhost/", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, "http://localhost/");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once the page has finished, the shell injects the script that defines
        // window.WebViewJavascriptBridge.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge ="));

        JSONObject login = new JSONObject().put("userId", "U0001").put("token", token);
        JSONObject answer = page(web, "GFAPP_LOGIN", login);
        // responseId echoes the callback id, here cb_ followed by the handler name, and
        // responseData echoes the login JSON unchanged.
        assertEquals("cb_GFAPP_LOGIN", answer.getString("responseId"));
        assertEquals(login.toString(), answer.getString("responseData"));
        assertEquals(token, SpfManager.getSpfManager().getToken());
        // The push alias is set to the userId from the page's login data.
        assertEquals("U0001", JPushInterface.alias);
        // Registration reaches the server asynchronously, so the test waits until headers for
        // /push/register exist before reading the token header from them.
        TestSession.await(() -> server.lastHeaders("/push/register") != null);
        assertEquals(token, server.lastHeaders("/push/register").getFirst("token"));
    }

    @Test
    public void mendedCallsAnswerTheImeiAndOpenTheFile() throws Exception {
        // With phone-state access the shadow's IMEI is answered; once access is withdrawn, the
        // reply comes back without responseData.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("8612345");
        // The relative path is echoed at once, and afterwards a VIEW intent starts whose data path
        // ends in /file/rules.png.
        SpfManager.getSpfManager().setImgPathApp(BuildConfig.BASE_URL + "files");
        WebActivity activity = web();
        assertEquals("8612345", answer(activity.webView, "GFAPP_GETIMEI", null));
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertFalse(page(activity.webView, "GFAPP_GETIMEI", null).has("responseData"));

        assertEquals("doc/rules.png", answer(activity.webView, "GFAPP_OPENFILE", "doc/rules.png"));
        TestSession.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/file/rules.png"));
    }

    @Test
    public void tenTapsInFiveSecondsAskTheLoadCodeAndReloadWithIt() {
        WebActivity activity = web();
        // Runs ten seconds of main-looper time first, so whatever the activity scheduled at
        // startup has run before the tap count begins.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The check at the top of each pass proves that nine down/up pairs open no dialog and only
        // the tenth does.
        for (int i = 0; i < 10; i++) {
            assertNull(ShadowDialog.getLatestDialog());
            activity.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            activity.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field shows the 请输入识别码 toast and leaves the dialog attached
        // instead of closing it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入识别码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

        ((EditText) dialog.findViewById(R.id.dialog_code)).setText("A1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("A1", SpfManager.getSpfManager().getLoadCode());
        assertEquals("http://localhost/?id=7&loadCode=A1", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeCallsOfTheShell() throws Exception {
        // GETGEOINFO reads this last known GPS fix and returns its latitude and longitude as
        // strings.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        WebActivity activity = web();
        WebView web = activity.webView;
        // Both file-URL access flags must be off and mixed content must be refused on the shell's
        // WebView.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs() || web.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        JSONObject geo = new JSONObject(answer(web, "GFAPP_GETGEOINFO", null));
        assertEquals("31.2", geo.getString("latitude"));
        assertEquals("121.5", geo.getString("longitude"));

        // Stopping before any start only shows a toast; the later start keeps the vibrator running
        // until onDestroy stops it.
        page(web, "GFAPP_STOPSHOCK", null);
        assertEquals("您还未开启震动！", ShadowToast.getTextOfLatestToast());
        page(web, "GFAPP_STARTSHOCK", null);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        BridgePage.send(web, "GFAPP_OPENWEBVIEW", "file:///android_asset/web/GF.html");
        assertNull(shadowOf(activity).getNextStartedActivity());
        page(web, "GFAPP_OPENWEBVIEW", "http://localhost/web/GF.html");
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("http://localhost/web/GF.html", sub.getStringExtra("path"));

        // Logout clears the push alias, stops push and clears the stored login state flag.
        page(web, "GFAPP_LOGOUT", null);
        assertNull(JPushInterface.alias);
        assertTrue(JPushInterface.isPushStopped(app));
        assertFalse(SpfManager.getSpfManager().isState());
        // A whole-number power is echoed back unchanged; 20.5 is refused with the 功率设置失败 toast.
        assertEquals("\"20\"", answer(web, "APP_SET_RFID_POWER", "\"20\""));
        BridgePage.send(web, "APP_SET_RFID_POWER", "20.5");
        assertEquals("功率设置失败", ShadowToast.getTextOfLatestToast());

        // Camera and audio permissions are granted before the video call starts; the call view
        // appears asynchronously, hence the wait.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        page(web, "GFAPP_STARTVIDEORECORD", null);
        View call = activity.findViewById(R.id.accept_big_frame);
        TestSession.await(() -> call.getVisibility() == View.VISIBLE);
        // Closing only finishes the activity; calling onDestroy directly is what stops the
        // vibration and hides the call view.
        page(web, "GFAPP_CLOSEWEBVIEW", null);
        assertTrue(activity.isFinishing());
        activity.onDestroy();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(View.GONE, call.getVisibility());
    }

    @Test
    public void theTitleBarFollowsThePages() {
        WebActivity activity = web();
        WebView web = activity.webView;
        TextView title = activity.findViewById(R.id.title_name);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The 主页 title hides the title bar and any other title shows it; going back restores the
        // previous title, 报修, and calls goBack once.
        chrome.onReceivedTitle(web, "主页");
        assertEquals(View.GONE, activity.findViewById(R.id.title_layout).getVisibility());
        chrome.onReceivedTitle(web, "报修");
        chrome.onReceivedTitle(web, "报修详情");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_layout).getVisibility());
        assertEquals("报修详情", title.getText().toString());
        shadowOf(web).setCanGoBack(true);
        activity.findViewById(R.id.title_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("报修", title.getText().toString());
    }

    @Test
    public void anOpenedNoticeTellsThePageItsPath() throws Exception {
        WebActivity activity = web();
        // The receiver forwards h5Path to the open page as a GFSDK_OPENURL message once the main
        // looper runs.
        new PushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"h5Path\":\"/pages/notice/detail?id=3\"}"));
        ShadowLooper.idleMainLooper();
        JSONObject call = BridgePage.sent(activity.webView);
        assertEquals("GFSDK_OPENURL", call.getString("handlerName"));
        assertEquals("/pages/notice/detail?id=3", new JSONObject(call.getString("data")).getString("h5Path"));

        // A notice without extras falls back to the news index path with type=3.
        new PushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        ShadowLooper.idleMainLooper();
        assertEquals("/pages/h5-root/pages/news/index?type=3",
                new JSONObject(BridgePage.sent(activity.webView).getString("data")).getString("h5Path"));
    }

    @Test
    public void subPageShowsItsProgressAndTitleAndOpensAnother() throws Exception {
        SubWebActivity activity = Robolectric.buildActivity(SubWebActivity.class, new Intent(app, SubWebActivity.class)
                .putExtra("path", "http://localhost/sub").putExtra("parameter", "{\"id\":\"7\"}")).setup().get();
        WebView web = activity.webView;
        assertEquals("http://localhost/sub?id=7", shadowOf(web).getLastLoadedUrl());
        View bar = activity.findViewById(R.id.progressBar);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Progress below 100 shows the bar; reaching 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onReceivedTitle(web, "巡检");
        assertEquals("巡检", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        BridgePage.send(web, "GFAPP_OPENWEBVIEW", "file:///android_asset/web/GF.html");
        assertNull(shadowOf(activity).getNextStartedActivity());
        page(web, "GFAPP_OPENWEBVIEW", "http://localhost/sub2");
        assertEquals("http://localhost/sub2", shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        // A cancelled result with null data for request 101 is delivered, and the test carries on
        // after it.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        page(web, "GFAPP_STARTSHOCK", null);
        // The shadow WebView reports that it cannot go back, so the back button finishes the sub
        // page, and onDestroy then stops the vibration started just before.
        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
        activity.onDestroy();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void workbenchTabAnswersItsOwnHandlers() throws Exception {
        // The tab click commits the fragment transaction only after the looper idles; the fragment
        // tagged tab1 loads the bundled GF.html.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_workbench).performClick();
        ShadowLooper.idleMainLooper();
        WebView web = ((WorkbenchFragmentWeb) main.getSupportFragmentManager().findFragmentByTag("tab1")).webView;
        assertEquals("file:///android_asset/web/GF.html", shadowOf(web).getLastLoadedUrl());
        // No location is set in this test, so latitude comes back as 0.0, and GFAPP_SAVEFILE
        // echoes the relative path.
        assertEquals("0.0", new JSONObject(answer(web, "GFAPP_GETGEOINFO", null)).getString("latitude"));
        assertEquals("doc/rules.png", answer(web, "GFAPP_SAVEFILE", "doc/rules.png"));
    }
}
