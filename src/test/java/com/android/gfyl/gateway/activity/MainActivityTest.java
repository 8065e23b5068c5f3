package com.android.gfyl.gateway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.StartApp;
import com.android.gfyl.gateway.module.ComplaintHistoryFragment;
import com.android.gfyl.gateway.module.MainFragment;
import com.android.gfyl.gateway.module.MineFragment;
import com.android.gfyl.gateway.receiver.PushReceiver;
import com.android.gfyl.library.rxbus.Events;
import com.android.gfyl.library.rxbus.RxBus;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.stub.GatewayServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        GatewayServer.start().reset();
        SpfManager.getSpfManager().clearSp();
    }

    /** Logs in through LoginActivity and answers the intent it opens. */
    private static Intent login(String user, String pwd) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn).performClick();
        StartApp.settle();
        return shadowOf(login).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartApp.settle();
        return activity;
    }

    private static Fragment tab(FragmentActivity activity, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    @Test
    public void loggedOutStartEndsOnLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginKeepsTheSessionAndOpensTheThreeTabs() throws Exception {
        Intent next = login("admin", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SpfManager spf = SpfManager.getSpfManager();
        assertTrue(spf.isState());
        assertEquals("U0001", spf.getLoginBean().getUserId());
        assertEquals("123456", spf.getPwd());

        MainActivity main = open(next, MainActivity.class);
        assertTrue(tab(main, 0) instanceof MainFragment && tab(main, 0).isVisible());
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main, 2) instanceof MineFragment && tab(main, 2).isVisible());
        assertTrue(tab(main, 0).isHidden());
    }

    @Test
    public void wrongOrEmptyPasswordStaysOnLogin() throws Exception {
        assertNull(login("admin", ""));
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        assertNull(login("admin", "bad"));
        assertFalse(SpfManager.getSpfManager().isState());
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        // state kept but the server knows no such token: the first call fails with login expiry
        SpfManager.getSpfManager().setState(true);
        SpfManager.getSpfManager().setToken("stale");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), MainActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SpfManager.getSpfManager().isState());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeListOpensItsDetail() throws Exception {
        login("admin", "123456");
        AllNoticeActivity all = open(new Intent(), AllNoticeActivity.class);
        RecyclerView list = all.findViewById(R.id.all_notice_list);
        assertTrue(list.getAdapter().getItemCount() > 0);
        list.getChildAt(0).performClick();
        NoticeDetailActivity detail = open(shadowOf(all).getNextStartedActivity(), NoticeDetailActivity.class);
        TextView title = list.getChildAt(0).findViewById(R.id.notice_title);
        assertEquals(title.getText().toString(), ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void complaintShowsSubmitThenHistory() throws Exception {
        login("admin", "123456");
        ComplaintActivity complaint = open(new Intent(), ComplaintActivity.class);
        complaint.findViewById(R.id.tab_history).performClick();
        StartApp.settle();
        assertTrue(tab(complaint, 1) instanceof ComplaintHistoryFragment && tab(complaint, 1).isVisible());
        assertTrue(tab(complaint, 0).isHidden());
    }

    @Test
    public void scanFrameGoesBackAsResult() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("GF-0001", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200 * 3 / 2];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame[y * 200 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        CaptureZbarActivity scan = Robolectric.setupActivity(CaptureZbarActivity.class);
        assertNull(scan.decode(new byte[frame.length], 200, 200));
        assertFalse(scan.isFinishing());
        assertEquals("GF-0001", scan.decode(frame, 200, 200));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("GF-0001", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void openedPushPostsItsPageAndOpensTheLauncher() {
        CaptureZbarActivity owner = Robolectric.setupActivity(CaptureZbarActivity.class);
        final List<Events<?>> events = new ArrayList<>();
        RxBus.getInstance().with(owner).setEvent(Events.NOTICE).onNext(events::add).create();
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"appId\":\"APP_REPAIR\",\"h5Path\":\"/pages/repair\"}");
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/pages/repair", ((Bundle) events.get(0).content).getString("h5Path"));
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        assertTrue(launched.getStringExtra("cn.jpush.android.EXTRA").contains("APP_REPAIR"));
    }
}
