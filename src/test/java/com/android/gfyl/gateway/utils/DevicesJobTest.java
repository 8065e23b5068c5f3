/*
 * Tests the WebActivity bridge for the UHF and serial RFID readers and for the video call. The
 * reader and call classes expose static switches that the tests set to decide how the hardware
 * answers: present, TAGS, and remoteUserJoined or remoteUserOffline. page() sends a bridge message
 * the way the web page does and returns the answer. toPage() steps the main looper one task at a
 * time to collect the calls the app makes to the page. handler records the state messages. setUp
 * resets every static switch and rebuilds the activity, because these values outlive a single
 * test.
 */
package com.android.gfyl.gateway.utils;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.gfyl.gateway.BridgePage;
import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.activity.WebActivity;
import com.android.gfyl.gateway.manage.VideoManager;
import com.android.gfyl.gateway.manage.WorkerThread;
import com.gg.reader.api.dal.GClient;
import com.rscja.deviceapi.RFIDWithUHFUART;

import io.agora.rtc.RtcEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** The handheld's UHF reader and the serial reader reporting to the page, and the video call. */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebActivity activity;
    private final List<String> answers = new ArrayList<>();
    private final List<String> states = new ArrayList<>();
    /**
     * Each message is recorded as "what obj", for example CLIENT_STATE followed by true, so state
     * reports can be compared as strings.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> states.add(msg.what + " " + msg.obj));

    @Before
    public void setUp() {
        // RFIDUtils keeps a static instance, and clearing it makes each test connect afresh
        // instead of reusing an earlier test's reader.
        RFIDUtils.rfidUtils = null;
        RFIDWithUHFUART.present = true;
        GClient.present = true;
        // The tag lists are static, so tags left over from another test would otherwise be
        // reported here.
        RFIDWithUHFUART.TAGS.clear();
        GClient.TAGS.clear();
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Ends any inventory a test left running.
        RFIDUtils.rfidUtils.stopTag();
    }

    /** The page calls handlerName with data; returns the answer the page got. */
    private String page(String handlerName, String data) throws Exception {
        // The JSON has the shape a page sends over the bridge: a handler name, a data string and a
        // callback id. The callback id is what makes the app answer with responseData.
        activity.webView.handleMessage(new JSONObject().put("handlerName", handlerName).put("data", data)
                .put("callbackId", "cb").toString());
        shadowOf(Looper.getMainLooper()).idle();
        // If the app never evaluated any JavaScript, it sent nothing and the result is null;
        // otherwise the answer is read from the last message sent.
        return shadowOf(activity.webView).getLastEvaluatedJavascript() == null ? null : BridgePage.sent(activity.webView).optString("responseData");
    }

    /** Runs the main looper task by task until n calls went to the page, listing them as "name epc". */
    private List<String> toPage(int n) throws Exception {
        List<String> got = new ArrayList<>();
        // Only a change in the last evaluated script counts as a new call. The 10-second deadline
        // keeps a missing call from hanging the test.
        String seen = shadowOf(activity.webView).getLastEvaluatedJavascript();
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (got.size() < n && System.currentTimeMillis() < end) {
            // Readers post from background threads, so an idle looper means waiting briefly for
            // more work.
            if (main.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Running one task at a time lets each script be seen before the next one overwrites
            // it; idle() could run several tasks and lose reports.
            main.runOneTask();
            if (!Objects.equals(seen, shadowOf(activity.webView).getLastEvaluatedJavascript())) {
                seen = shadowOf(activity.webView).getLastEvaluatedJavascript();
                JSONObject msg = BridgePage.sent(activity.webView);
                // Null data, as with JS_OVER, gives an empty epc, so such entries read as the name
                // followed by a space.
                got.add(msg.getString("handlerName") + " " + (msg.isNull("data") ? "" : new JSONObject(msg.getString("data")).getString("epc")));
            }
        }
        return got;
    }

    private String key293() throws Exception {
        // Key code 293 toggles reading, and the helper returns the handler the app called, so
        // successive presses alternate between the start and end checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 293));
        shadowOf(Looper.getMainLooper()).idle();
        return BridgePage.sent(activity.webView).getString("handlerName");
    }

    @Test
    public void uhfReadingGoesToThePage() throws Exception {
        page("APP_CONNECT", null);
        // Connecting also sets the power to 30, and the bridge answer carries state true.
        TestSession.await(() -> "功率设置成功，当前功率：30".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"err\":\"\",\"state\":true}", BridgePage.sent(activity.webView).optString("responseData"));
        assertEquals("JS_START_CHECK", key293());
        page("APP_READ", null);
        // The tags are added after APP_READ has started, and the reading loop reports each of them
        // as JS_REPORT in order.
        RFIDWithUHFUART.TAGS.addAll(Arrays.asList("E1", "E2"));
        assertEquals(Arrays.asList("JS_REPORT E1", "JS_REPORT E2"), toPage(2));
        assertEquals("JS_END_CHECK", key293());
        page("APP_END", null);
        assertEquals("JS_START_CHECK", key293());
        // Power 20 is applied on the page's request and confirmed by a toast.
        page("APP_SET_RFID_POWER", "20");
        assertEquals("功率设置成功，当前功率：20", ShadowToast.getTextOfLatestToast());
        page("APP_READ", null);
        // The page is left while reading (WebActivity.onDestroy): the next page's key starts anew.
        RFIDUtils.rfidUtils.destroy();
        assertEquals("JS_START_CHECK", key293());
    }

    @Test
    public void pdaReadingGoesToThePage() throws Exception {
        GClient client = new GClient();
        // answers collects the callback response. A successful connect answers with state true and
        // shows the link toast.
        PdaUtils.connect(answers::add, activity, client, activity.webView, handler);
        assertEquals("链接成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("{\"err\":\"\",\"state\":true}"), answers);
        GClient.TAGS.addAll(Arrays.asList("E1", "E2"));
        PdaUtils.Read(activity, "6c", true, false, client, handler);
        // A 6c inventory reports each tag and then JS_OVER with null data, three calls in all.
        assertEquals(Arrays.asList("JS_REPORT E1", "JS_REPORT E2", "JS_OVER "), toPage(3));
        TestSession.await(() -> states.size() == 2);
        // The handler receives the client state first and then the reader state.
        assertEquals(Arrays.asList(PdaUtils.CLIENT_STATE + " true", PdaUtils.READER_STATE + " true"), states);
        // The 6b and gb types each read one tag named after the type.
        for (String type : new String[]{"6b", "gb"}) {
            GClient.TAGS.add("T" + type);
            PdaUtils.Read(activity, type, true, false, client, handler);
            assertEquals(Arrays.asList("JS_REPORT T" + type, "JS_OVER "), toPage(2));
        }
        // The end of each inventory went to the page from the main thread, and no pool thread is kept.
        assertTrue(ShadowLog.getLogsForTag("BridgeWebView").isEmpty());
        // The wait ends once no thread named reader-pool is parked waiting for work.
        TestSession.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("reader-pool") && t.getState() == Thread.State.WAITING));
    }

    @Test
    public void readersAndTheCallRefuse() throws Exception {
        // With no UHF reader present, setting the power fails and the bridge answers with state
        // false.
        RFIDWithUHFUART.present = false;
        page("APP_CONNECT", null);
        TestSession.await(() -> "功率设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"err\":\"\",\"state\":false}", BridgePage.sent(activity.webView).optString("responseData"));
        assertTrue(ShadowToast.showedToast("链接失败！"));

        GClient client = new GClient();
        // Reading while disconnected and reading while already reading are both refused with a
        // toast, before any reader work starts.
        PdaUtils.Read(activity, "6c", false, false, client, handler);
        assertEquals("未连接", ShadowToast.getTextOfLatestToast());
        PdaUtils.Read(activity, "6c", true, true, client, handler);
        assertEquals("请先停止读卡", ShadowToast.getTextOfLatestToast());
        GClient.present = false;
        PdaUtils.connect(answers::add, activity, client, activity.webView, handler);
        assertEquals("链接失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("{\"err\":\"\",\"state\":false}"), answers);
        // With the serial reader absent, reading reports false for both states and toasts that the
        // reader is not connected.
        PdaUtils.Read(activity, "6b", true, false, client, handler);
        TestSession.await(() -> states.size() == 2);
        assertEquals(Arrays.asList(PdaUtils.CLIENT_STATE + " false", PdaUtils.READER_STATE + " false"), states);
        assertEquals("读写器未连接", ShadowToast.getTextOfLatestToast());

        page("GFAPP_STARTVIDEORECORD", null);
        // Denied permissions produce a toast and leave the video frame hidden.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("权限被拒绝，请在设置里面开启相应权限，若无相应权限会影响使用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.accept_big_frame).getVisibility());
    }

    /**
     * Set by call() and checked by assertClosed() and the call tests.
     */
    private ViewGroup big;
    private ViewGroup small;
    private View buttons;

    /** Starts the call from the page; asked: the permissions are asked of the system and granted. */
    private void call(boolean asked) throws Exception {
        // Granting up front skips the system request. Otherwise answer() grants the permissions
        // after the activity has asked.
        if (!asked) {
            shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }
        big = activity.findViewById(R.id.accept_big_frame);
        small = activity.findViewById(R.id.accept_small_frame);
        buttons = activity.findViewById(R.id.vide_operate);
        page("GFAPP_STARTVIDEORECORD", null);
        if (asked) {
            answer(PackageManager.PERMISSION_GRANTED);
        }
        // The frames appear once the engine is ready, so the big frame is awaited before the
        // others are checked.
        TestSession.await(() -> big.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    private void answer(int result) {
        // Every permission in the last request gets the same result, delivered the way the system
        // would.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertClosed() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, big.getVisibility());
        assertEquals(View.GONE, small.getVisibility());
        assertEquals(View.GONE, buttons.getVisibility());
        // Closing removes the video views as well as hiding the frames.
        assertEquals(0, big.getChildCount() + small.getChildCount());
    }

    @Test
    public void callJoinedAndHungUp() throws Exception {
        call(true);
        // The local view sits alone in the big frame.
        assertEquals(1, big.getChildCount());
        // Remote user 7 gets a tile in the small frame, tagged with its uid.
        RtcEngine.remoteUserJoined(7);
        assertEquals(7, small.getChildAt(0).getTag());
        activity.findViewById(R.id.video_camera_switch).performClick();
        activity.findViewById(R.id.video_hang_up).performClick();
        assertClosed();
    }

    @Test
    public void tilesSwapWithTheBigViewAndTheLastToLeaveEndsTheCall() throws Exception {
        call(false);
        RtcEngine.remoteUserJoined(7);
        RtcEngine.remoteUserJoined(8);
        ViewGroup bigView = (ViewGroup) big.getChildAt(0);
        ViewGroup tile = (ViewGroup) small.getChildAt(0);
        View local = bigView.getChildAt(0);
        View remote = tile.getChildAt(0);
        // Tapping a tile swaps its video with the big view's, and the big view takes the remote
        // uid 7 as its tag.
        tile.performClick();
        assertSame(remote, bigView.getChildAt(0));
        assertSame(local, tile.getChildAt(0));
        assertEquals(7, bigView.getTag());

        // Reduce puts the local view back in the big view and hides the big frame and the buttons.
        // Tapping a tile then shows the big frame again without swapping.
        activity.findViewById(R.id.video_reduce).performClick();
        assertSame(local, bigView.getChildAt(0));
        assertEquals(View.INVISIBLE, big.getVisibility());
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        tile.performClick();
        assertEquals(View.VISIBLE, big.getVisibility());
        assertSame(local, bigView.getChildAt(0));

        // The tile is tapped so that 7 is in the big view again. When 7 leaves, the local view
        // returns there and only 8's tile remains.
        tile.performClick();
        RtcEngine.remoteUserOffline(7);
        assertSame(local, bigView.getChildAt(0));
        assertEquals(8, small.getChildAt(0).getTag());
        assertEquals(1, small.getChildCount());
        // When the last remote user leaves, the call ends.
        RtcEngine.remoteUserOffline(8);
        assertClosed();
    }

    @Test
    public void aCallWhoseEngineCannotBeMadeShowsNothingAndStartsAgain() throws Exception {
        // With an empty app id the engine cannot be made, yet the worker thread is still alive
        // after 300 ms. Two starts in a row both leave the call hidden and do not throw.
        WorkerThread.APPID = "";
        try {
            WorkerThread worker = new WorkerThread(app);
            worker.start();
            worker.join(300);
            assertTrue(worker.isAlive());
            shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            page("GFAPP_STARTVIDEORECORD", null);
            page("GFAPP_STARTVIDEORECORD", null);
            assertEquals(View.GONE, activity.findViewById(R.id.accept_big_frame).getVisibility());
        } finally {
            // APPID is static, so it is restored for the tests that follow.
            WorkerThread.APPID = "YOUR_AGORA_APP_ID";
        }
    }

    @Test
    public void closingWithoutEndKeepsOnlyTheLocalView() throws Exception {
        RelativeLayout bigFrame = activity.findViewById(R.id.accept_big_frame);
        LinearLayout smallFrame = activity.findViewById(R.id.accept_small_frame);
        VideoManager video = new VideoManager(activity.findViewById(R.id.vide_operate), bigFrame, smallFrame, "10000", activity);
        video.showLocalView();
        video.connectToRoom();
        ViewGroup bigView = (ViewGroup) bigFrame.getChildAt(0);
        View local = bigView.getChildAt(0);
        // The big view's tag starts at 0 and changes once joining the room completes.
        TestSession.await(() -> !Integer.valueOf(0).equals(bigView.getTag()));
        RtcEngine.remoteUserJoined(7);
        assertEquals(1, smallFrame.getChildCount());
        // closeVideo(false) removes the remote tiles but keeps the same local view in the big
        // view.
        video.closeVideo(false);
        assertEquals(0, smallFrame.getChildCount());
        assertSame(local, bigView.getChildAt(0));
    }
}
