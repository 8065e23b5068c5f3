/*
 * Tests the system message screen against GatewayServer's seeded messages after a fresh login.
 * open reaches SystemMessageActivity as a user would, through the home tab's app list, and waits
 * for a first page of 15 rows. row binds a new view holder at any position, so rows off screen are
 * checked without scrolling. tap waits for the server to record the read call, so later assertions
 * see the app's state after that answer arrives.
 */
package com.android.gfyl.gateway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.StartApp;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.entity.MobileInfo;
import com.android.gfyl.gateway.entity.SystemMessageInfo;
import com.android.gfyl.gateway.module.MainFragment;
import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.stub.GatewayServer;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** System messages against the backend stand-in — list, load more, read one, read all, open. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageJobTest {
    private GatewayServer server;
    /**
     * The intent MainActivity started for the message center. It is kept so later steps can
     * rebuild the screen from it with extras added.
     */
    private Intent fromHome;

    @Before
    public void setUp() throws Exception {
        server = TestSession.server();
        SpfManager.getSpfManager().clearSp();
        TestSession.login("admin", "123456");
    }

    /** Starts the app and taps 消息中心 on the home tab; answers the intent it starts. */
    private static Intent tapMessageCenter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // settle lets the home tab's app list load before its views are read.
        StartApp.settle();
        // The first row of tag_list holds a nested data_list of app entries, and index 3 is the
        // message center in the seeded data.
        RecyclerView apps = ((RecyclerView) home.getView().findViewById(R.id.tag_list)).getChildAt(0).findViewById(R.id.data_list);
        apps.getChildAt(3).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private ActivityController<SystemMessageActivity> open() throws Exception {
        fromHome = tapMessageCenter();
        ActivityController<SystemMessageActivity> controller = Robolectric.buildActivity(SystemMessageActivity.class, fromHome).setup();
        final RecyclerView list = controller.get().findViewById(R.id.rc_system_message);
        // The first page is expected to hold 15 messages.
        TestSession.await(() -> list.getAdapter().getItemCount() == 15);
        return controller;
    }

    /** The row at this position as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(SystemMessageActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rc_system_message);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder directly works for any position, whether or not the
        // RecyclerView laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps the row and waits until the stand-in has answered the read call it makes. */
    private void tap(SystemMessageActivity activity, int position) {
        // The recorded headers are compared by reference, so the wait ends once a read call is
        // recorded after the tap.
        final Object before = server.lastHeaders(ConstNewUrl.POST_ONEKEY_READ);
        row(activity, position).performClick();
        TestSession.await(() -> server.lastHeaders(ConstNewUrl.POST_ONEKEY_READ) != before);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.message_title)).getText().toString();
    }

    private static boolean unread(View row) {
        return row.findViewById(R.id.chat_unread_hint).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsReadAndUnreadAndReadAllClearsThem() throws Exception {
        final SystemMessageActivity activity = open().get();
        assertEquals(SystemMessageActivity.class.getName(), fromHome.getComponent().getClassName());
        assertEquals("系统消息", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        View newest = row(activity, 0);
        View oldest = row(activity, 14);
        assertEquals("运送任务已接单", title(newest));
        assertTrue(unread(newest) && !unread(oldest));
        // Icons are checked by resource id: unread rows use unread_system_message and read rows
        // read_system_message.
        assertEquals(R.drawable.unread_system_message, shadowOf(newest.findViewById(R.id.img_layout).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.read_system_message, shadowOf(oldest.findViewById(R.id.img_layout).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.read).performClick();
        // Read-all is confirmed by the toast and by row 0 losing its hint. pageNum stays 1 because
        // no further page was loaded.
        TestSession.await(() -> "一键读取成功！".equals(ShadowToast.getTextOfLatestToast()) && !unread(row(activity, 0)));
        assertEquals(1, activity.pageNum);
        for (int i = 0; i < 15; i++) {
            assertFalse(unread(row(activity, i)));
        }
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        final SystemMessageActivity activity = open().get();
        final RecyclerView list = activity.findViewById(R.id.rc_system_message);
        // autoLoadmore fires the load-more callback as a pull would. The second page adds 7 rows,
        // 22 in all, with the first page kept in front.
        activity.smartRefreshLayout.autoLoadmore();
        TestSession.await(() -> list.getAdapter().getItemCount() == 22);
        assertEquals(2, activity.pageNum);
        assertEquals("运送任务已接单", title(row(activity, 0)));
        assertEquals("报修工单已派单", title(row(activity, 21)));
    }

    @Test
    public void tapsMarkReadAndOpenTheQuestionnaireOrTheAppMessagePage() throws Exception {
        ActivityController<SystemMessageActivity> controller = open();
        final SystemMessageActivity activity = controller.get();
        String token = SpfManager.getSpfManager().getToken();
        assertEquals("问卷调查", title(row(activity, 6)));
        tap(activity, 6);
        Intent questionnaire = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), questionnaire.getComponent().getClassName());
        // The questionnaire row opens WebActivity on the questionnaire URL, with the token and the
        // message's id as query parameters.
        assertEquals(BuildConfig.QUESTIONNAIRE_DETAIL_URL + "?token=" + token + "&id=Q2024001", questionnaire.getStringExtra("path"));

        tap(activity, 0);
        // This message opens the repair message page, with the token appended.
        assertEquals("http://localhost/web/GF.html#/repair/message?token=" + token,
                shadowOf(activity).getNextStartedActivity().getStringExtra("path"));

        // back from the web page: the list reloads with both marked read, the rest untouched
        controller.pause().resume();
        TestSession.await(() -> !unread(row(activity, 0)) && !unread(row(activity, 6)));
        assertTrue(unread(row(activity, 1)));

        // opened before the app modules came: a tap marks the message read and opens nothing
        fromHome.putExtra("mobileDataList", new ArrayList<MobileInfo.MobileData>());
        final SystemMessageActivity early = Robolectric.buildActivity(SystemMessageActivity.class, fromHome).setup().get();
        TestSession.await(() -> ((RecyclerView) early.findViewById(R.id.rc_system_message)).getAdapter().getItemCount() == 15);
        tap(early, 1);
        // The read call still went out, since tap waited for it, but no activity may start.
        assertNull(shadowOf(early).getNextStartedActivity());
    }

    @Test
    public void detailShowsTheMessageAndBackCloses() {
        // Gson reads this JSON literal with unquoted keys and single-quoted strings.
        SystemMessageInfo info = new Gson().fromJson("{title:'问卷调查',createTime:'2024-06-16 13:45:00',content:'请填写问卷'}", SystemMessageInfo.class);
        SystemMessageDetail detail = Robolectric.buildActivity(SystemMessageDetail.class,
                new Intent().putExtra("info", info)).setup().get();
        assertEquals("我的消息", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        assertEquals("问卷调查", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("2024-06-16 13:45:00", ((TextView) detail.findViewById(R.id.detail_time)).getText().toString());
        assertEquals("请填写问卷", ((TextView) detail.findViewById(R.id.detail_content)).getText().toString());
        detail.findViewById(R.id.title_back).performClick();
        // The title bar's back control must finish the detail screen.
        assertTrue(detail.isFinishing());
    }
}
