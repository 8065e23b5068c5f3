/*
 * Exercises the mine tab and the change-password and edit-profile screens against a GatewayServer
 * kept in a field, so tests can inspect the requests it received. Each test clears preferences.
 * mineTab() logs in as the given account, opens the tab with its bottom button, and waits until
 * the profile number and the my-apps list have loaded. The account passed to mineTab decides which
 * profile the assertions see. next(), text() and type() then drive the follow-up screens, and
 * results are checked through views, toasts, dialogs and the stored password.
 */
package com.android.gfyl.gateway.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.activity.MainActivity;
import com.android.gfyl.gateway.activity.UpdatePwdActivity;
import com.android.gfyl.gateway.activity.UpdateUserActivity;
import com.android.gfyl.gateway.activity.WebActivity;
import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.entity.LoginBean;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.stub.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The mine tab against the backend stand-in — profile, my apps, change password, edit my details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineJobTest {

    /**
     * Kept so passwordRefusals can confirm that no change-password request reached the server.
     */
    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server();
        SpfManager.getSpfManager().clearSp();
    }

    /** Starts the app logged in as the account, opens the mine tab and waits for the profile and apps. */
    private Activity mineTab(String account, String password) throws Exception {
        // Login runs before the activity is built, so MainActivity starts with a token already
        // stored.
        TestSession.login(account, password);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // The tab switch is carried out through posted work, and idle() runs it so the list view
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView apps = main.findViewById(R.id.mobilemc_list);
        // The profile and the apps load separately, so the wait requires both to be present.
        TestSession.await(() -> text(main, R.id.mine_number).length() > 0 && apps.getAdapter().getItemCount() > 0);
        // The extra idle time lets the rows lay out, which findViewByPosition in later tests
        // depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Starts the screen the activity asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Text is set directly on the view; no key events are involved.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static int sexIcon(Activity main) {
        // Index 0 of the compound drawables is the left one. The shadow reports the resource it
        // was created from, which tells the male icon from the female one.
        return shadowOf(((TextView) main.findViewById(R.id.mine_sex)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void changePasswordFromMineTab() throws Exception {
        Activity main = mineTab("admin", "123456");
        main.findViewById(R.id.update_pwd).performClick();
        UpdatePwdActivity pwd = next(main, UpdatePwdActivity.class);
        // The screen is prefilled with the logged-in account's number.
        assertEquals("admin", text(pwd, R.id.pwd_number));

        type(pwd, R.id.pwd_old, "123456");
        type(pwd, R.id.pwd_new, "abc789");
        type(pwd, R.id.pwd_new_again, "abc789");
        pwd.findViewById(R.id.login_btn).performClick();
        // The activity finishes only once the server has answered, so the test waits on
        // isFinishing.
        TestSession.await(pwd::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // After a successful change, the stored password is updated and a fresh login with the new
        // password succeeds, which proves the server took the change.
        assertEquals("abc789", SpfManager.getSpfManager().getPwd());
        assertNotNull(TestSession.login("admin", "abc789"));
    }

    /** A narrow screen cuts the position line, so `more` shows it whole. */
    @Test
    @Config(qualifiers = "w200dp-h640dp")
    public void profileBindingAndMyApps() throws Exception {
        Activity main = mineTab("admin", "123456");
        assertEquals("张伟", text(main, R.id.mine_name));
        assertEquals("admin", text(main, R.id.mine_number));
        assertEquals("男", text(main, R.id.mine_sex));
        assertEquals(R.drawable.sex_nan, sexIcon(main));
        String position = "后勤保障部 | 设备科 | 工程师 | 后勤主管";
        assertEquals(position, text(main, R.id.mine_position));
        // The avatar is a decoded 16-pixel-wide bitmap, that is, image data loaded for the
        // profile.
        assertEquals(16, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.mine_head)).getDrawable()).getBitmap().getWidth());
        LinearLayout orgs = main.findViewById(R.id.mine_hospital_layout);
        // The organization layout holds two TextViews, and the hospital name is in the second.
        assertEquals(2, orgs.getChildCount());
        assertEquals("市第一人民医院东院区", ((TextView) orgs.getChildAt(1)).getText().toString());

        // more is visible because the narrow screen cuts the position line. Tapping it shows a
        // dialog holding the whole line, and the yes button dismisses it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.more).getVisibility());
        main.findViewById(R.id.more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(position, ((TextView) dialog.findViewById(R.id.context)).getText().toString());
        dialog.findViewById(R.id.tv_alert_dialog_yes).performClick();
        assertFalse(dialog.isShowing());

        RecyclerView apps = main.findViewById(R.id.mobilemc_list);
        assertEquals(2, apps.getAdapter().getItemCount());
        // findViewByPosition only returns rows that have been laid out, which mineTab waits for.
        View first = apps.getLayoutManager().findViewByPosition(0);
        assertEquals("我的考勤", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        first.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The attendance app opens WebActivity at a page on the local server, with the session
        // token appended.
        assertEquals("http://localhost/web/GF.html#/attendance?token=" + SpfManager.getSpfManager().getToken(), web.getStringExtra("path"));
    }

    /** Sex 1, an empty position and a line that fits. */
    @Test
    public void profileOfOtherUser() throws Exception {
        Activity main = mineTab("lina", "654321");
        assertEquals("女", text(main, R.id.mine_sex));
        assertEquals(R.drawable.sex_nv, sexIcon(main));
        assertEquals("护理部 | 护士长", text(main, R.id.mine_position));
        // When the position line fits, more is INVISIBLE. Clicking it leaves the latest dialog not
        // showing, so no position dialog appears.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.more).getVisibility());
        main.findViewById(R.id.more).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordRefusals() throws Exception {
        TestSession.login("admin", "123456");
        // When the screen is started directly rather than from the mine tab, its number field
        // shows the fixed label text instead of an account.
        UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        assertEquals("工号", text(pwd, R.id.pwd_number));
        String[] refusals = {"请输入原密码！", "请输入新密码！", "请再次输入新密码！", "两次输入密码不一致！"};
        int[] fields = {R.id.pwd_old, R.id.pwd_new, R.id.pwd_new_again};
        String[] values = {"999999", "abc789", "abc788"};
        // Each round taps submit, checks the refusal for the first missing or mismatched field,
        // then fills that field. Rounds 0 to 2 find the old, new and repeat fields empty in turn.
        // Round 3 finds abc788 differing from abc789 and has no field left to fill.
        for (int i = 0; i < refusals.length; i++) {
            pwd.findViewById(R.id.login_btn).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                type(pwd, fields[i], values[i]);
            }
        }
        // All four refusals happen on the client, so the server saw no change-password request.
        assertNull(server.lastHeaders(ConstNewUrl.POST_CHANGE_PWD));

        // With the new passwords now matching, the request goes out, but 999999 is the wrong old
        // password. The server's error is toasted, the screen stays open, and the stored password
        // is unchanged.
        type(pwd, R.id.pwd_new_again, "abc789");
        pwd.findViewById(R.id.login_btn).performClick();
        TestSession.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        assertEquals("123456", SpfManager.getSpfManager().getPwd());

        int[] clears = {R.id.pwd_old_clear, R.id.pwd_new_clear, R.id.pwd_new_again_clear};
        // Each clear button empties its own field, and the clears and fields arrays share the same
        // index order.
        for (int i = 0; i < clears.length; i++) {
            pwd.findViewById(clears[i]).performClick();
            assertEquals("", text(pwd, fields[i]));
        }
    }

    @Test
    public void editMyDetails() throws Exception {
        Activity main = mineTab("admin", "123456");
        main.findViewById(R.id.update_userinfo).performClick();
        final UpdateUserActivity user = next(main, UpdateUserActivity.class);
        // The profile fields fill in asynchronously, so the name is awaited before anything is
        // read.
        TestSession.await(() -> text(user, R.id.name).length() > 0);
        assertEquals("张伟", text(user, R.id.name));
        assertEquals("13800000001", text(user, R.id.phone));
        assertEquals("门诊楼三层后勤办公室", text(user, R.id.address));
        user.findViewById(R.id.phone_clear).performClick();
        user.findViewById(R.id.address_clear).performClick();
        assertEquals("", text(user, R.id.phone) + text(user, R.id.address));

        type(user, R.id.phone, "13900000009");
        type(user, R.id.address, "行政楼二层");
        user.findViewById(R.id.login_btn).performClick();
        TestSession.await(user::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        // A fresh screen reloads from the server and shows the saved phone and address next to the
        // unchanged name.
        final UpdateUserActivity again = Robolectric.buildActivity(UpdateUserActivity.class).setup().get();
        TestSession.await(() -> text(again, R.id.phone).length() > 0);
        assertEquals("13900000009", text(again, R.id.phone));
        assertEquals("行政楼二层", text(again, R.id.address));
        assertEquals("张伟", text(again, R.id.name));

        // the profile can't be had (the account is gone): the screen says so and closes
        LoginBean gone = SpfManager.getSpfManager().getLoginBean();
        gone.setUserId("U9999");
        // The changed bean is written back so that the next screen's profile request uses the
        // unknown id.
        SpfManager.getSpfManager().setLoginBean(gone);
        final UpdateUserActivity failed = Robolectric.buildActivity(UpdateUserActivity.class).setup().get();
        TestSession.await(failed::isFinishing);
        assertEquals("数据请求失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }
}
