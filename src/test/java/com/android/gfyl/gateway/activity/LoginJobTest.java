/*
 * Covers the login flow against a freshly seeded GatewayServer with preferences cleared.
 * MainActivity with no session finishes into LoginActivity. A good submit stores the session in
 * SpfManager and registers for push, while a refused one stores nothing. The Mine tab's logout
 * dialog ends the session only on its positive button, and a token the server no longer knows also
 * ends it. started chains the screens by building each next activity from the intent the previous
 * one launched.
 */
package com.android.gfyl.gateway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.stub.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Log in from the launcher, stay logged in, log out from the Mine tab, back to login on expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SpfManager spf = SpfManager.getSpfManager();
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server();
        // Clearing preferences makes every test start logged out, which the launcher paths in
        // these tests depend on.
        spf.clearSp();
    }

    @Test
    public void logsInFromTheLauncherAndStaysLoggedIn() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored session, the launcher is expected to finish at once and leave a
        // LoginActivity intent behind.
        assertTrue(launcher.isFinishing());
        final LoginActivity login = started(launcher, LoginActivity.class);

        submit(login, "admin", "123456");
        // The login answer arrives on another thread, so the test waits for LoginActivity to
        // finish instead of checking right after the click.
        TestSession.await(login::isFinishing);
        assertTrue(spf.isState());
        assertEquals("U0001", spf.getUserId());
        assertEquals("张伟", spf.getLoginBean().getName());
        assertEquals("admin", spf.getUserName());
        assertEquals("123456", spf.getPwd());
        final String id = "registrationId=" + JPushInterface.getRegistrationID(app);
        // Push registration is seen through the log: the wait ends when a logged request to
        // /push/register carries this device's registration id. The next line checks that the
        // server received the stored token in the token header.
        TestSession.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("/push/register?") && l.msg.contains(id)));
        assertEquals(spf.getToken(), server.lastHeaders("/push/register").getFirst("token"));
        assertEquals("U0001", JPushInterface.alias);

        MainActivity main = started(login, MainActivity.class);
        assertFalse(main.isFinishing());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tab0"));
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A name made of one space must count as empty. Both refusals must happen before any
        // request, which the null lastHeaders for the login path confirms.
        submit(login, " ", "123456");
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        submit(login, "admin", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastHeaders(ConstNewUrl.POST_LOGIN));

        submit(login, "admin", "654321");
        TestSession.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the latest dialog must be closed, the activity must stay open,
        // and no session or next screen may exist.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(spf.isState());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logoutAsksFirstThenEndsTheSession() throws Exception {
        TestSession.login("admin", "123456");
        // TestSession.login stores a session without LoginActivity. setAlias gives logout an alias
        // to clear.
        JPushInterface.setAlias(app, 1, "U0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Idling runs the tab switch's fragment transaction. The name itself is filled by a
        // network answer, hence the wait on its length.
        shadowOf(Looper.getMainLooper()).idle();
        final TextView name = main.findViewById(R.id.mine_name);
        TestSession.await(() -> name.length() > 0);

        main.findViewById(R.id.mine_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spf.isState());
        assertEquals("U0001", JPushInterface.alias);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.mine_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spf.isState());
        assertNull(spf.getToken());
        assertNull(JPushInterface.alias);
        assertTrue(JPushInterface.isPushStopped(app));
        assertTrue(main.isFinishing());
        started(main, LoginActivity.class);
    }

    @Test
    public void anExpiredTokenSendsTheUserBackToLogin() throws Exception {
        TestSession.login("admin", "123456");
        // Resetting after login reloads the server's seed, so the stored token is no longer
        // recognised and the home tab's first call is refused.
        server.reset();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tab0"));

        TestSession.await(main::isFinishing);
        assertFalse(spf.isState());
        assertNull(spf.getToken());
        started(main, LoginActivity.class);
        // Only one LoginActivity start may be recorded, because getNextStartedActivity has already
        // consumed the first.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void submit(LoginActivity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call advances along the chain
     * and a second call for the same launch gets null.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
