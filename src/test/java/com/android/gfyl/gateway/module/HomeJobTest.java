/*
 * Drives the home tab of MainActivity end to end under Robolectric, using the test server and a
 * real login. Each test goes through home(), which builds MainActivity and blocks until the
 * fragment tagged tab0 holds its module list and five notices. app() then finds an app row by its
 * title inside the nested section and app lists, and next() checks and launches the activity that
 * a click asked for. The tests cover notice navigation and pull-to-refresh, how apps are grouped
 * into tag sections, what each app tap opens, the push extra, and binding adapters outside any
 * RecyclerView.
 */
package com.android.gfyl.gateway.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.activity.AllNoticeActivity;
import com.android.gfyl.gateway.activity.ComplaintActivity;
import com.android.gfyl.gateway.activity.MainActivity;
import com.android.gfyl.gateway.activity.NoticeDetailActivity;
import com.android.gfyl.gateway.activity.SystemMessageActivity;
import com.android.gfyl.gateway.activity.WebActivity;
import com.android.gfyl.gateway.adapter.IntroductoryAdapter;
import com.android.gfyl.gateway.adapter.MainSystemAdapter;
import com.android.gfyl.gateway.adapter.WaitAdapter;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.entity.IImageInfo;
import com.android.gfyl.gateway.entity.SystemMessageInfo;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.utils.SpfManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab against the backend stand-in — app sections, notices, taps, the push extra. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {

    @Before
    public void setUp() throws Exception {
        // The server must be up before login can reach it.
        TestSession.server();
        // Preferences are cleared before logging in, so each test starts from only what this login
        // stores.
        SpfManager.getSpfManager().clearSp();
        TestSession.login("admin", "123456");
    }

    /** Starts the app with the intent and waits until the home tab has its sections, modules and notices. */
    private static MainFragment home(Intent intent) {
        // setup() takes the activity through create, start and resume, so the fragment is already
        // attached when it is looked up by its tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // The modules and the notices load from separate answers, and waiting on both avoids
        // asserting against a half-loaded tab. Five is the notice count the home tab gets, while
        // the all-notices screen later holds eight.
        TestSession.await(() -> home.mobileDataList != null && home.noticAdapter.getItemCount() == 5);
        // The extra idle time lets posted layout and image work run, so the RecyclerView children
        // that app() walks exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /** The app item with this name, as the home tab shows it. */
    private static View app(MainFragment home, String name) {
        // Only child views that have been laid out are searched, so an app whose section or row is
        // not laid out is not found.
        RecyclerView tags = home.getView().findViewById(R.id.tag_list);
        for (int i = 0; i < tags.getChildCount(); i++) {
            RecyclerView apps = tags.getChildAt(i).findViewById(R.id.data_list);
            for (int j = 0; j < apps.getChildCount(); j++) {
                View item = apps.getChildAt(j);
                if (name.equals(((TextView) item.findViewById(R.id.title_name)).getText().toString())) {
                    return item;
                }
            }
        }
        throw new AssertionError("no app " + name);
    }

    /** Starts the screen the activity asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so consecutive calls see
        // consecutive launches; if nothing was started, the null intent fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is rebuilt from the captured intent so its extras reach onCreate as they
        // would in a real launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, FrameLayout parent, int position) {
        // The holder is created with view type 0 and bound directly, so the adapter's binding is
        // checked without any layout pass. Raw types let this one helper accept any adapter.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabShowsAppsAndNoticesAndOpensThem() {
        MainFragment home = home(null);
        RecyclerView notices = home.getView().findViewById(R.id.notic_list);
        // Tapping the first notice row must start NoticeDetailActivity. The detail fills in
        // asynchronously, so the title is awaited before the content is checked.
        notices.getChildAt(0).performClick();
        final NoticeDetailActivity detail = next(home.getActivity(), NoticeDetailActivity.class);
        TestSession.await(() -> text(detail, R.id.detail_title).equals("七月份设备巡检计划"));
        assertTrue(text(detail, R.id.detail_content).startsWith("七月份设备巡检计划。"));

        // Emptying the adapter first makes the wait below meaningful, because the count can only
        // return to 5 through the refresh reloading it.
        home.noticAdapter.setmData(new ArrayList<>());
        home.smartRefreshLayout.autoRefresh();
        // Also waiting for refreshing to stop makes sure the refresh header has finished, and not
        // just the data callback.
        TestSession.await(() -> home.noticAdapter.getItemCount() == 5 && !home.smartRefreshLayout.isRefreshing());

        home.getView().findViewById(R.id.rl_all_notice).performClick();
        final AllNoticeActivity all = next(home.getActivity(), AllNoticeActivity.class);
        final RecyclerView list = all.findViewById(R.id.all_notice_list);
        // The full list holds 8 notices. The child count check waits for layout so that
        // getChildAt(1) exists, and that second row carries the id N007.
        TestSession.await(() -> list.getAdapter().getItemCount() == 8 && list.getChildCount() > 0);
        list.getChildAt(1).performClick();
        assertEquals("N007", next(all, NoticeDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void sectionsGroupByTagAndLeaveOutMineAndUnscopedApps() {
        MainFragment home = home(null);
        List<String> tags = new ArrayList<>();
        // Each section is flattened to its tag followed by its app names in list order, so the
        // exact-list assertion pins down both order and membership.
        for (HomeInfo section : home.tagDataList) {
            List<String> names = new ArrayList<>();
            for (HomeInfo.ListInfo info : section.getList()) {
                names.add(info.getAppName());
            }
            tags.add(section.getTag() + names);
        }
        assertEquals(Arrays.asList("后勤运维[报修管理, 巡检管理, 投诉建议, 消息中心, 问卷]",
                "医疗服务[运送服务, 保洁服务]", "综合管理[能耗监测]"), tags);
        // Three sections in the data must produce three section rows on screen.
        assertEquals(3, ((RecyclerView) home.getView().findViewById(R.id.tag_list)).getChildCount());

        // The repair app's icon is a decoded bitmap 16 pixels wide, that is, loaded image data,
        // while the questionnaire icon comes from a local drawable resource.
        ImageView avatar = app(home, "报修管理").findViewById(R.id.title_img);
        assertEquals(16, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        ImageView questionnaire = app(home, "问卷").findViewById(R.id.title_img);
        assertEquals(R.drawable.questionnaires, shadowOf(questionnaire.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void appTapsOpenTheirScreens() {
        MainFragment home = home(null);
        Activity main = home.getActivity();
        // The token is read after login so the web URLs below can be compared against it.
        String token = SpfManager.getSpfManager().getToken();
        app(home, "投诉建议").performClick();
        assertEquals(ComplaintActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        app(home, "消息中心").performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), messages.getComponent().getClassName());
        // The message center receives two serialized lists: 6 entries under mobileDataList and 5
        // under showList.
        assertEquals(6, ((List<?>) messages.getSerializableExtra("mobileDataList")).size());
        assertEquals(5, ((List<?>) messages.getSerializableExtra("showList")).size());

        app(home, "问卷").performClick();
        // Web apps open WebActivity with their URL plus the session token as a query parameter.
        // The questionnaire uses a build-config URL, and the transport app uses a path under the
        // local server.
        assertEquals(BuildConfig.QUESTIONNAIRE_LIST_URL + "?token=" + token,
                next(main, WebActivity.class).getIntent().getStringExtra("path"));

        app(home, "运送服务").performClick();
        assertEquals("http://localhost/web/GF.html#/transport?token=" + token,
                next(main, WebActivity.class).getIntent().getStringExtra("path"));

        app(home, "能耗监测").performClick();
        // An app with no matching screen starts nothing and shows a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("未找到该应用模块！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushExtraOpensMessageCenterOnceModulesArrive() {
        // The push extra is JSON naming an app id. Once the modules arrive, the tab opens the
        // message center with 5 items in showList.
        Intent push = new Intent().putExtra("cn.jpush.android.EXTRA", "{\"appId\":\"APP_REPAIR\"}");
        MainFragment home = home(push);
        Intent messages = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(5, ((List<?>) messages.getSerializableExtra("showList")).size());

        // An extra that is not JSON leaves the tab loading normally, and no activity is started.
        MainFragment broken = home(new Intent().putExtra("cn.jpush.android.EXTRA", "not json"));
        assertNull(shadowOf(broken.getActivity()).getNextStartedActivity());
    }

    @Test
    public void unusedAdaptersBindTheirRows() {
        // A plain Activity host gives the adapters a context and a parent without involving the
        // app's own screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        Gson gson = new Gson();

        WaitAdapter wait = new WaitAdapter();
        // A one-element array lets the lambda record the clicked position.
        final int[] clicked = {-1};
        wait.setItemClickListener((view, position) -> clicked[0] = position);
        // Position 3 is bound without any data being set, and a click on that row reports 3 back
        // to the listener.
        RecyclerView.ViewHolder row = bind(wait, parent, 3);
        row.itemView.performClick();
        assertEquals(3, clicked[0]);

        MainSystemAdapter system = new MainSystemAdapter();
        system.setmData(Arrays.asList(gson.fromJson("{content:'甲'}", SystemMessageInfo.class),
                gson.fromJson("{content:'乙'}", SystemMessageInfo.class)));
        // Binding position 5 against two items shows the second item's content, so a position past
        // the data does not throw but lands on an existing item.
        RecyclerView.ViewHolder line = bind(system, parent, 5);
        assertEquals("乙", ((TextView) line.itemView.findViewById(R.id.system_title)).getText().toString());

        IImageInfo page = gson.fromJson("{docGroup:'docs',docPath:'guide.png'}", IImageInfo.class);
        IntroductoryAdapter intro = new IntroductoryAdapter(activity, Arrays.asList(page, page));
        // Pages are instantiated the way a ViewPager would do it, and only the last page shows the
        // start button.
        View first = (View) intro.instantiateItem(parent, 0);
        View last = (View) intro.instantiateItem(parent, 1);
        assertEquals(View.GONE, first.findViewById(R.id.tv_start).getVisibility());
        // The flag is set to true first so the click's effect is visible: afterwards it reads
        // false even with true as the default, and MainActivity has been started.
        activity.getSharedPreferences("name", Context.MODE_PRIVATE).edit().putBoolean("ok", true).commit();
        last.findViewById(R.id.tv_start).performClick();
        assertEquals(false, activity.getSharedPreferences("name", Context.MODE_PRIVATE).getBoolean("ok", true));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
