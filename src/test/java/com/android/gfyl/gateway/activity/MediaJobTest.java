/*
 * Exercises the native side of the web bridge. Each test sends a bridge message to a WebActivity,
 * or to the workbench tab's WebView, and answers any screen started for a result. It then reads
 * the reply the app evaluates into the page. setUp gives every test a fresh server seed, a
 * logged-in session and the camera, audio and storage permissions. It also builds ask, an upload
 * request carrying the token as Authorization and fileType repair. answered notes the last
 * evaluated script before a step and waits for it to change, which catches replies that depend on
 * the network.
 */
package com.android.gfyl.gateway.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.gfyl.gateway.BridgePage;
import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.module.WorkbenchFragmentWeb;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.utils.SpfManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

/** Photos, scanning, recording, uploads and files for the page: WebActivity's bridge (and the workbench's upload). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobTest {
    /**
     * Built from BuildConfig.BASE_URL so the page's upload requests reach GatewayServer; ask hands
     * it over as url.
     */
    private static final String UPLOAD = BuildConfig.BASE_URL + "msx-file/api/v1/file/upload";
    private final Application app = RuntimeEnvironment.getApplication();
    private JSONObject ask;
    private WebActivity web;

    @Before
    public void setUp() throws Exception {
        TestSession.server();
        SpfManager.getSpfManager().clearSp();
        String token = TestSession.login("admin", "123456").getToken();
        // The image path base points at the server's files route, so relative names such as
        // doc/rules.png in the save tests are fetched from it.
        SpfManager.getSpfManager().setImgPathApp(BuildConfig.BASE_URL + "files");
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ask = new JSONObject().put("url", UPLOAD).put("headers", new JSONObject().put("Authorization", token))
                .put("params", new JSONObject().put("fileType", "repair"));
        web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("path", "http://localhost/")).setup().get();
    }

    private JSONObject page(String handler, Object data) throws Exception {
        // The app's reply holds responseData as a JSON string, so it is parsed a second time.
        return new JSONObject(BridgePage.call(web.webView, handler, data).getString("responseData"));
    }

    /** The page's answer after the step (which may wait for the network). */
    private static JSONObject answered(WebView view, ThrowingRunnable step) throws Exception {
        // Waiting for a change from the script seen before the step, rather than for any script,
        // keeps an earlier reply from passing as this one. Objects.equals also covers the null
        // before the first reply.
        String before = shadowOf(view).getLastEvaluatedJavascript();
        step.run();
        TestSession.await(() -> !Objects.equals(before, shadowOf(view).getLastEvaluatedJavascript()));
        return new JSONObject(BridgePage.sent(view).getString("responseData"));
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** The system's part: answers the screen the app asked for with data; returns what was asked. */
    private Intent result(int requestCode, Intent data) {
        // The request code shows which handler asked: 99 for images, 20 for scanning and 100 for
        // picking a file in these tests.
        IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // receiveResult hands RESULT_OK and data to the activity, and idling runs what that posts.
        // The started intent is returned so callers can check its action.
        shadowOf(web).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return asked.intent;
    }

    private File jpeg(String path) throws Exception {
        // A relative name lands in the cache dir, which uploads accept. An absolute path is used
        // as given, as with the files-dir paths the upload tests expect to be refused.
        File file = new File(path.startsWith("/") ? path : app.getCacheDir() + "/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 image saved as JPEG gives the pickers and uploads a real file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void choosesAnImageFromTheSourcesThePageNames() throws Exception {
        // Naming only album as the source is expected to hide the take-photo entry. Type base64
        // makes the reply carry a data URI.
        BridgePage.send(web.webView, "GFAPP_CHOOSEIMAGE", new JSONObject("{type:'base64',sourceType:['album']}"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.take_text).getVisibility());
        sheet.findViewById(R.id.album_text).performClick();
        File photo = jpeg("a.jpg");
        JSONObject got = answered(web.webView, () -> assertEquals(Intent.ACTION_PICK,
                result(99, new Intent().setData(Uri.fromFile(photo))).getAction()));
        assertEquals("img", got.getString("type"));
        assertTrue(got.getJSONArray("data").getString(0).startsWith("data:image/jpeg;base64,/9j/"));

        BridgePage.send(web.webView, "GFAPP_CHOOSEIMAGE", new JSONObject("{type:'path'}"));
        // This checks the same dialog object as before: without sourceType, both entries are
        // visible.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.album_text).getVisibility());
        sheet.findViewById(R.id.take_text).performClick();
        // The camera intent names its output file in EXTRA_OUTPUT. The test writes a JPEG there
        // before answering, and a path-type request replies with that path.
        Uri out = shadowOf(web).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(out.getPath());
        got = answered(web.webView, () -> assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, result(99, null).getAction()));
        assertEquals(out.getPath(), got.getJSONArray("data").getString(0));
    }

    @Test
    public void scansAQrCodeFromTheCameraFrames() throws Exception {
        BridgePage.send(web.webView, "GFAPP_SCANCODE", null);
        IntentForResult asked = shadowOf(web).peekNextStartedActivityForResult();
        CaptureZbarActivity scan = Robolectric.buildActivity(CaptureZbarActivity.class, asked.intent).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame holds a full luminance plane followed by chroma at half that size, so
        // width*height*3/2 bytes; a 640x480 preview would need 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A uniformly grey frame holds no code, so the scanner must stay open.
        Arrays.fill(frame, (byte) 128);
        scan.onPreviewFrame(frame, camera);
        assertFalse(scan.isFinishing());
        BitMatrix qr = new QRCodeWriter().encode("GF-0042", BarcodeFormat.QR_CODE, size.width, size.height);
        // Only the luminance bytes are overwritten, row by row, with x = i % width and y = i /
        // width: dark modules become 0, light ones 255.
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        scan.onPreviewFrame(frame, camera);
        assertTrue(scan.isFinishing());
        // The scanner's own result intent is fed back for request 20, and the page must receive
        // the decoded text.
        assertEquals("GF-0042", answered(web.webView, () -> result(20, shadowOf(scan).getResultIntent())).getString("data"));
    }

    @Test
    public void recordsSoundAndVideoForThePage() throws Exception {
        // Starting a sound recording answers 1 in data. Stopping answers a path ending in .m4a.
        assertEquals(1, page("GFAPP_STARTRECORD", null).getInt("data"));
        assertTrue(page("GFAPP_STOPRECORD", null).getString("data").endsWith(".m4a"));

        SurfaceView preview = web.findViewById(R.id.video_view);
        // Every registered callback is told the preview surface was created, which this test
        // relies on before stopping a video recording.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        assertTrue(page("GFAPP_STOPVIDEORECORD", null).getString("data").endsWith(".mp4"));
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void uploadsTheGivenOrPickedFileWithItsTypeAndToken() throws Exception {
        String photo = jpeg("a.jpg").getPath();
        // A copy of ask is sent so that path and fileKey stay out of later calls. The server
        // numbers stored files, giving 1_a.jpg here and 3_a.jpg at the end.
        JSONObject got = answered(web.webView, () -> BridgePage.send(web.webView, "GFAPP_UPLOADFILE",
                new JSONObject(ask.toString()).put("path", photo).put("fileKey", "files"))).getJSONObject("data");
        assertEquals(200, got.getInt("code"));
        assertEquals("upload/repair/1_a.jpg", new JSONObject(got.getString("body")).getJSONArray("body").getString(0));
        String own = jpeg(app.getFilesDir() + "/d.jpg").getPath();
        // A file in the app's private files dir is refused with an error. The next stored name is
        // numbered 2, so the refusal took no number.
        got = answered(web.webView, () -> BridgePage.send(web.webView, "GFAPP_UPLOADFILE", new JSONObject(ask.toString()).put("path", own)));
        assertEquals("只能上传共享存储或本应用缓存中的文件", got.getString("err"));
        got = answered(web.webView, () -> BridgePage.send(web.webView, "GFAPP_UPLOADFILE",
                new JSONObject(ask.toString()).put("path", photo).put("compressFile", true)));
        assertTrue(got.toString(), got.toString().contains("2_compressed_image.jpg"));

        // With no path the app opens a GET_CONTENT picker under request 100 and uploads the picked
        // file once the result arrives.
        BridgePage.send(web.webView, "GFAPP_UPLOADFILE", ask);
        got = answered(web.webView, () -> assertEquals(Intent.ACTION_GET_CONTENT,
                result(100, new Intent().setData(Uri.fromFile(new File(photo)))).getAction()));
        assertTrue(got.toString(), got.toString().contains("3_a.jpg"));
    }

    /** Then refuses a file outside the app's photo, recording and file folders (file pages get no file or cross-origin access, secure pages no http content), opens the picker when no path is given, and stops shaking on close. */
    @Test
    public void workbenchUploadAnswersTheStoredPaths() throws Exception {
        // The controller is kept so the activity can be destroyed at the end, which must cancel
        // the vibration the page started.
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = run.get();
        main.findViewById(R.id.tab_workbench).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tagged tab1 exists only after the workbench tab was clicked and the looper
        // idled.
        WebView bench = ((WorkbenchFragmentWeb) main.getSupportFragmentManager().findFragmentByTag("tab1")).webView;
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, bench.getSettings().getMixedContentMode());
        assertFalse(bench.getSettings().getAllowUniversalAccessFromFileURLs() || bench.getSettings().getAllowFileAccessFromFileURLs());
        String photo = jpeg("b.jpg").getPath();
        // ask itself is changed with put here, so path stays set for the next call until it is
        // removed. The workbench reply lists stored names in a data array, not the server body.
        JSONObject got = answered(bench, () -> BridgePage.send(bench, "GFAPP_UPLOADFILE", ask.put("path", photo)));
        assertEquals("upload/repair/1_b.jpg", got.getJSONArray("data").getString(0));

        String other = jpeg(app.getFilesDir() + "/b.jpg").getPath();
        // The workbench reports a refused path with the same error text as a failed upload.
        assertEquals("上传失败！", answered(bench, () -> BridgePage.send(bench, "GFAPP_UPLOADFILE", ask.put("path", other))).getString("err"));
        ask.remove("path");
        BridgePage.send(bench, "GFAPP_UPLOADFILE", ask);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());

        BridgePage.send(bench, "GFAPP_STARTSHOCK", null);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Destroying through the controller runs the teardown that is expected to cancel the
        // vibrator.
        run.destroy();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void savesTheFileFromTheImagePath() throws Exception {
        // The reply echoes the name at once. The download and the activity it starts come later,
        // hence the wait.
        assertEquals("doc/rules.png", BridgePage.call(web.webView, "GFAPP_SAVEFILE", "doc/rules.png").getString("responseData"));
        TestSession.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        File saved = new File(app.getExternalFilesDir("file"), "rules.png");
        // Bytes 1 to 3 of a PNG file are the letters PNG, which shows the served image was saved.
        assertEquals("PNG", new String(Files.readAllBytes(saved.toPath()), 1, 3, "ISO-8859-1"));
    }

    @Test
    public void savesTheGraffitiAndHidesTheLayer() {
        View layer = web.findViewById(R.id.edit_img_layout);
        layer.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        View pad = web.findViewById(R.id.graffiti_img);
        // A down at (10,10) and an up at (90,60) give the pad a stroke before saving.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 60, 0));
        web.findViewById(R.id.save_btn).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        // Exactly one file named graffiti_ must appear in the app's external pictures dir.
        assertEquals(1, app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("graffiti_")).length);
    }

    @Test
    public void stopsWithoutAStartEmptyScansUnaddressedPicksAndMissingFilesToast() throws Exception {
        BridgePage.send(web.webView, "GFAPP_STOPRECORD", null);
        assertEquals("您还未开始录音！", ShadowToast.getTextOfLatestToast());
        BridgePage.send(web.webView, "GFAPP_STOPVIDEORECORD", null);
        assertEquals("您还未开始录像！", ShadowToast.getTextOfLatestToast());
        BridgePage.send(web.webView, "GFAPP_SCANCODE", null);
        // An empty result string counts as no code.
        result(20, new Intent().putExtra("result", ""));
        assertEquals("请扫描有效二维码。", ShadowToast.getTextOfLatestToast());
        // A message with no url: the picked file fails to upload. The page got no script at all
        // during this test, so each of these cases only toasts.
        BridgePage.send(web.webView, "GFAPP_UPLOADFILE", new JSONObject());
        result(100, new Intent().setData(Uri.fromFile(jpeg("c.jpg"))));
        assertEquals("上传失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web.webView).getLastEvaluatedJavascript());
        BridgePage.send(web.webView, "GFAPP_SAVEFILE", "doc/none.png");
        TestSession.await(() -> "文件下载失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
