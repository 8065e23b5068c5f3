/*
 * Tests the api model singletons and the repository and subscriber pipeline they share, by
 * subscribing through Call and checking emitted values, errors, toasts and the headers
 * GatewayServer recorded. setUp clears the stored token, so each test starts logged out; login()
 * stores a new token, and later calls send it in their headers. Errors arrive in two forms: a
 * SystemNewException, which is toasted with the text after its colon and passed to _onError, and a
 * DefaultNewErrorException for a rejected or missing token, which in the stale-token case produces
 * an Events.LOGIN on RxBus with no toast and no _onError call.
 */
package com.android.gfyl.gateway.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.entity.BaseNewEntity;
import com.android.gfyl.library.network.BaseNewRepository;
import com.android.gfyl.library.network.DefaultNewErrorException;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.network.SystemNewException;
import com.android.gfyl.library.rxbus.Events;
import com.android.gfyl.library.rxbus.RxBus;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.stub.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.functions.Action1;

/** The api models and ApiNewRetrofitCall as the app calls them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiModelsTest {
    /**
     * Server from TestSession, read only for the headers it recorded per path.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server();
        // Tests that need a session call login(); the rest run without a token.
        SpfManager.getSpfManager().setToken(null);
    }

    /** Subscribes like a screen does and runs the main looper until the call ends. */
    static class Call extends DefaultNewSubscriber<Object> {
        /**
         * value holds the last _onNext item; error holds every Throwable reaching onError;
         * onErrorHook holds only what the base subscriber passes on to _onError, so comparing the
         * two shows when the hook is skipped.
         */
        Object value;
        Throwable error, onErrorHook;
        boolean done;

        /**
         * Subscribes and blocks until done, so a newly constructed Call has already finished.
         */
        Call(Observable<Object> observable) {
            observable.subscribe(this);
            TestSession.await(() -> done);
        }

        @Override
        public void _onNext(Object o) {
            value = o;
        }

        @Override
        public void onCompleted() {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            // The base handling (toast, hook or login event) runs before done is set, so its
            // effects are in place when the constructor returns.
            super.onError(e);
            // Set on failure as well as on completion, so the wait ends either way.
            done = true;
        }

        @Override
        public void _onError(Throwable e) {
            onErrorHook = e;
        }

        /**
         * Casts the emitted item; it is null when nothing was emitted and throws
         * ClassCastException for a non-map value.
         */
        Map<?, ?> map() {
            return (Map<?, ?>) value;
        }
    }

    /**
     * Stores the returned token so that every later model call in the test is sent with it.
     */
    private String login(String user, String password) {
        Call login = new Call(LoginModel.getIns().login(user, password));
        String token = (String) login.map().get("token");
        SpfManager.getSpfManager().setToken(token);
        return token;
    }

    // BaseNewRepository.transform and DefaultNewSubscriber

    @Test
    public void stateReplyGivesBody() {
        Call login = new Call(LoginModel.getIns().login("admin", "123456"));
        assertEquals("U0001", login.map().get("userId"));
        assertEquals("张伟", login.map().get("name"));
        // The session token is a 32-character string.
        assertEquals(32, ((String) login.map().get("token")).length());
        // The first deptList entry maps the department id D001 to its name.
        assertEquals("后勤保障部", ((Map<?, ?>) ((List<?>) login.map().get("deptList")).get(0)).get("D001"));
    }

    @Test
    public void successOnlyReplyGivesDataAndCodeGivesBody() {
        // An entity with success=true yields data even when body is also set; one with only code
        // "200" yields body.
        BaseNewEntity<Object> success = new BaseNewEntity<>();
        success.success = true;
        success.data = "data";
        success.body = "body";
        BaseNewEntity<Object> coded = new BaseNewEntity<>();
        coded.code = "200";
        coded.body = "body";
        assertEquals("data", new Call(new Repository().of(success)).value);
        assertEquals("body", new Call(new Repository().of(coded)).value);
    }

    /**
     * Subclass exposing transform so that a hand-built entity can run through the same pipeline as
     * server replies.
     */
    static class Repository extends BaseNewRepository {
        Observable<Object> of(BaseNewEntity<Object> entity) {
            return transform(Observable.just(entity));
        }
    }

    @Test
    public void failureToastsTheTextAfterTheColon() {
        // The message keeps the error code before the colon, but the toast shows only the text
        // after it.
        Call wrongPassword = new Call(LoginModel.getIns().login("admin", "bad"));
        assertTrue(wrongPassword.error instanceof SystemNewException);
        assertEquals("USER-LOGIN-ERROR-01:用户名或密码错误", wrongPassword.error.getMessage());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(wrongPassword.onErrorHook instanceof SystemNewException);
    }

    @Test
    public void staleTokenSendsLoginEventWithoutErrorHook() {
        final List<Object> events = new ArrayList<>();
        // One-element holder so the anonymous owner can return a registry that can only be built
        // once the owner exists.
        final LifecycleRegistry[] lifecycle = new LifecycleRegistry[1];
        LifecycleOwner owner = new LifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return lifecycle[0];
            }
        };
        lifecycle[0] = new LifecycleRegistry(owner);
        // The owner is moved to CREATED before the bus subscription is made.
        lifecycle[0].setCurrentState(Lifecycle.State.CREATED);
        RxBus.getInstance().with(owner).setEvent(Events.LOGIN).onNext(new Action1<Events<?>>() {
            @Override
            public void call(Events<?> ev) {
                events.add(ev.content);
            }
        }).create();
        SpfManager.getSpfManager().setToken("stale-token");

        Call selfInfo = new Call(MineModel.getIns().getPeronal());
        // Idling the main looper delivers the posted bus event before the events are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(selfInfo.error instanceof DefaultNewErrorException);
        assertNull(selfInfo.onErrorHook);
        assertEquals(1, events.size());
        // Exactly one LOGIN event arrives, carrying GatewayServer.LOGGED_OUT as content.
        assertEquals(GatewayServer.LOGGED_OUT, events.get(0));
        assertNull(ShadowToast.getTextOfLatestToast());
        lifecycle[0].setCurrentState(Lifecycle.State.DESTROYED);
    }

    // RetrofitLogInterceptor

    @Test
    public void everyCallCarriesThePlatformHeader() {
        // Any call will do; noticeList(5) is used to read the platform header the interceptor
        // adds.
        new Call(MainModel.getIns().noticeList(5));
        assertEquals("android", server.lastHeaders("/api/v1/getNoticeList").getFirst("platform"));
    }

    // The session

    @Test
    public void loggedInRoundTrip() throws Exception {
        String token = login("admin", "123456");
        Call selfInfo = new Call(MineModel.getIns().getPeronal());
        // The stored token travels in a token header on the self-info request.
        assertEquals(token, server.lastHeaders(ConstNewUrl.GET_SELFINFO).getFirst("token"));
        assertEquals("admin", selfInfo.map().get("account"));
        assertEquals("后勤主管", selfInfo.map().get("position"));

        // After logout the same stored token is refused, while a null token on upload fails with
        // the same exception type.
        new Call(MineModel.getIns().getLogout());
        Call after = new Call(MineModel.getIns().getPeronal());
        assertTrue(after.error instanceof DefaultNewErrorException);

        SpfManager.getSpfManager().setToken(null);
        Call upload = new Call(FileModel.getIns().uploadImageFile(File.createTempFile("photo", ".png")));
        assertTrue(upload.error instanceof DefaultNewErrorException);
    }

    @Test
    public void registeredUserCanLogIn() {
        // The registered phone number serves as the login name; registering that number a second
        // time fails with SystemNewException.
        Call regist = new Call(LoginModel.getIns().regist("王强", 0, "13900000009", "pw9"));
        assertNull(regist.error);
        login("13900000009", "pw9");
        assertEquals("王强", new Call(MineModel.getIns().getPeronal()).map().get("name"));
        assertTrue(new Call(LoginModel.getIns().regist("重名", 1, "13900000009", "x")).error instanceof SystemNewException);
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        login("admin", "123456");
        // The wrong old password is refused with the server's text toasted.
        Call change = new Call(MineModel.getIns().changePassword("wrong", "abc", "abc"));
        assertTrue(change.error instanceof SystemNewException);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
    }

    // Model calls no screen makes yet

    @Test
    public void apkCheckComparesWithTheNewestVersion() {
        login("admin", "123456");
        // Version 3 is older than the newest one (1.2.0), so update is true; version 12 gets
        // update=false.
        Call older = new Call(MainModel.getIns().apkCheck(3));
        assertEquals(true, older.map().get("update"));
        assertEquals("1.2.0", older.map().get("versionName"));
        assertEquals(false, new Call(MainModel.getIns().apkCheck(12)).map().get("update"));
    }

    @Test
    public void imageDocumentsAreListedAndServed() throws Exception {
        login("admin", "123456");
        List<?> docs = (List<?>) new Call(MineModel.getIns().getImage()).map().get("list");
        assertEquals(3, docs.size());
        Map<?, ?> doc = (Map<?, ?>) docs.get(0);
        // Image URL built as IMAGE_PATH + docGroup + "/" + docPath and fetched with a plain
        // OkHttpClient, outside the app's own request pipeline; try-with-resources closes the
        // response.
        String url = BuildConfig.IMAGE_PATH + doc.get("docGroup") + "/" + doc.get("docPath");
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, image.code());
            assertEquals("image/png", image.header("Content-Type"));
        }
    }

    @Test
    public void noticeBarListsTheNoticesOfTheTimeWindow() {
        login("admin", "123456");
        // The June window holds 7 notices and the 2020 window none; this endpoint is sent a
        // non-empty Authorization header.
        Call june = new Call(SystemMessageModel.getIns().getUnReadListBytime("2024-06-01 00:00:00", "2024-06-30 23:59:59"));
        assertEquals(7, ((List<?>) june.map().get("list")).size());
        assertFalse(server.lastHeaders("/msx-authentication/api/v1/basic/userNoticeList").getFirst("Authorization").isEmpty());
        Call before = new Call(SystemMessageModel.getIns().getUnReadListBytime("2020-01-01 00:00:00", "2020-12-31 23:59:59"));
        assertTrue(((List<?>) before.map().get("list")).isEmpty());
    }
}
