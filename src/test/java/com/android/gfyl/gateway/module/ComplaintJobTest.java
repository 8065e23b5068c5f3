/*
 * Robolectric tests drive ComplaintActivity end to end. The submit tab, ComplaintFragment, fills
 * the form, picks a cause, attaches photos through the chooser and submits; the history tab,
 * ComplaintHistoryFragment, lists the saved entries. setUp logs in as admin on a cleared store and
 * points the app image path at GatewayServer.FILES resolved against BASE_URL. form() and history()
 * each build a fresh activity and wait for its data, and addPhoto plays the chooser's result and
 * then waits for the adapter to grow by one, because data arrives asynchronously and is drawn only
 * after the main looper runs.
 */
package com.android.gfyl.gateway.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.activity.ComplaintActivity;
import com.android.gfyl.gateway.adapter.ComplaintPhoneAdapter;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.stub.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

/** Complaints and suggestions against the backend stand-in — the form, its photos, the history. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintJobTest {
    /**
     * Fixed bytes written into every photo file, whether it comes from the gallery or the camera.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Before
    public void setUp() throws Exception {
        TestSession.server();
        SpfManager.getSpfManager().clearSp();
        TestSession.login("admin", "123456");
        // URI.resolve follows URI rules: a FILES value starting with / replaces BASE_URL's path,
        // while a relative one is appended after its last /.
        SpfManager.getSpfManager().setImgPathApp(URI.create(BuildConfig.BASE_URL).resolve(GatewayServer.FILES).toString());
    }

    /** ComplaintActivity with its submit tab, once the complaint causes have arrived. */
    private static ComplaintFragment form() {
        ComplaintActivity activity = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        final ComplaintFragment form = (ComplaintFragment) activity.getSupportFragmentManager().findFragmentByTag("tab0");
        // The complaint type has 5 causes (suggestions have 4), so this count means the causes for
        // the default type have loaded.
        TestSession.await(() -> form.complaintCauseAdapter.getItemCount() == 5);
        // Lets the RecyclerViews lay out, so that getChildAt finds rows in the tests.
        idle();
        return form;
    }

    private static void idle() {
        // Runs every main-looper task due within the next 100 ms, including short posted delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View view(ComplaintFragment form, int id) {
        return form.getView().findViewById(id);
    }

    private static RecyclerView list(ComplaintFragment form, int id) {
        return form.getView().findViewById(id);
    }

    private static void addPhoto(ComplaintFragment form, boolean gallery) throws Exception {
        addPhoto(form, gallery, null);
    }

    /** Plays the chooser: answers the add button's request with a PNG from the gallery (file uri) or from the camera, which answers cameraData. */
    private static void addPhoto(ComplaintFragment form, boolean gallery, Intent cameraData) throws Exception {
        // Count taken before the click; the wait below needs exactly one new path.
        final int count = form.phoneAdapter.getPaths().size();
        view(form, R.id.add_phone).performClick();
        Intent chooser = shadowOf(form.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A gallery pick returns a cache file as the result's data Uri, while a camera pick writes
        // to the imageUri the fragment prepared before launching the chooser; mkdirs covers a
        // parent folder that does not exist yet.
        File file = gallery ? new File(form.getContext().getCacheDir(), "photo.png") : new File(form.imageUri.getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), PNG);
        // cameraData may be null or an empty Intent; both cases are expected to produce a photo
        // from imageUri.
        shadowOf(form.getActivity()).receiveResult(chooser, Activity.RESULT_OK, gallery ? new Intent().setData(Uri.fromFile(file)) : cameraData);
        TestSession.await(() -> form.phoneAdapter.getPaths().size() == count + 1);
        idle();
    }

    /** ComplaintActivity switched to its history tab, once the list has arrived. */
    private static ComplaintHistoryFragment history() {
        ComplaintActivity activity = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        activity.findViewById(R.id.tab_history).performClick();
        idle();
        final ComplaintHistoryFragment history = (ComplaintHistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("tab1");
        // pageNum becomes 1 once the first page of history has loaded.
        TestSession.await(() -> history.pageNum == 1);
        idle();
        return history;
    }

    private static String text(ComplaintFragment form, int id) {
        return ((TextView) view(form, id)).getText().toString();
    }

    @Test
    public void fileComplaintWithPhotosAndFindItInHistory() throws Exception {
        ComplaintFragment form = form();
        assertEquals("张伟", text(form, R.id.name));
        assertEquals("13800000001", text(form, R.id.phone));
        // Picks the second cause, and spinner position 1 sets the contact department to D002.
        list(form, R.id.cause_list).getChildAt(1).performClick();
        ((TextView) view(form, R.id.content_text)).setText("电梯三天未修");
        ((Spinner) view(form, R.id.complaint_dep)).setSelection(1);
        idle();
        assertEquals("D002", form.complaintInfo.getContactDept());
        addPhoto(form, true);
        addPhoto(form, false);
        addPhoto(form, false, new Intent());
        // Three photos give 3/5, and each stored path has the form img/<digits>_photo.png.
        assertEquals("3/5", text(form, R.id.add_phone_number));
        assertTrue(form.phoneAdapter.getPaths().get(0).matches("img/\\d+_photo\\.png"));

        view(form, R.id.save_btn).performClick();
        // A successful save finishes the activity and shows the 已提交 toast.
        TestSession.await(() -> form.getActivity().isFinishing());
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());

        ComplaintHistoryFragment history = history();
        // The new entry is listed first with the same photo paths in the same order; the second
        // row has none.
        assertEquals(2, history.adapter.getItemCount());
        assertEquals(View.GONE, history.getView().findViewById(R.id.empty_layout).getVisibility());
        RecyclerView rows = history.getView().findViewById(R.id.complaint_history_list);
        View row = rows.getChildAt(0);
        assertEquals("【投诉】维修不及时", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("电梯三天未修", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("联系人：张伟", ((TextView) row.findViewById(R.id.name)).getText().toString());
        String[] photos = ((ComplaintPhoneAdapter) ((RecyclerView) row.findViewById(R.id.phone_list_rv)).getAdapter()).getPaths();
        assertEquals(form.phoneAdapter.getPaths(), Arrays.asList(photos));
        assertEquals(0, ((RecyclerView) rows.getChildAt(1).findViewById(R.id.phone_list_rv)).getAdapter().getItemCount());
    }

    @Test
    public void emptyPhoneOrNoCauseIsRefused() throws Exception {
        ComplaintFragment form = form();
        // Cause is checked before phone, and after both refusals no request has reached the
        // suggestion endpoint.
        view(form, R.id.save_btn).performClick();
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        list(form, R.id.cause_list).getChildAt(0).performClick();
        ((TextView) view(form, R.id.phone)).setText("");
        view(form, R.id.save_btn).performClick();
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(form.getActivity().isFinishing());
        assertNull(GatewayServer.start().lastHeaders("/api/v1/suggest/addSuggestAdvice"));
    }

    @Test
    public void typeButtonsSwitchTypeRecolourAndReloadCauses() {
        final ComplaintFragment form = form();
        RecyclerView causes = list(form, R.id.cause_list);
        // The selected cause row takes btn_select_text and the others keep btn_text.
        causes.getChildAt(2).performClick();
        idle();
        int selected = ContextCompat.getColor(form.getContext(), R.color.btn_select_text);
        int plain = ContextCompat.getColor(form.getContext(), R.color.btn_text);
        assertEquals(selected, ((TextView) causes.getChildAt(2).findViewById(R.id.cause_text)).getCurrentTextColor());
        assertEquals(plain, ((TextView) causes.getChildAt(1).findViewById(R.id.cause_text)).getCurrentTextColor());

        // Switching to suggestions sets type 建议, clears the chosen cause to "" and reloads 4
        // causes; switching back restores 5 and the colour of the complaint button.
        view(form, R.id.propose_btn).performClick();
        TestSession.await(() -> form.complaintCauseAdapter.getItemCount() == 4);
        idle();
        assertEquals("建议", form.complaintInfo.getType());
        assertEquals("", form.complaintCauseAdapter.getSelectCause());
        assertEquals("服务改进", ((TextView) causes.getChildAt(0).findViewById(R.id.cause_text)).getText().toString());
        assertEquals(selected, ((TextView) view(form, R.id.propose_btn)).getCurrentTextColor());
        assertEquals(plain, ((TextView) view(form, R.id.complaint_btn)).getCurrentTextColor());

        view(form, R.id.complaint_btn).performClick();
        TestSession.await(() -> form.complaintCauseAdapter.getItemCount() == 5);
        assertEquals("投诉", form.complaintInfo.getType());
        assertEquals(selected, ((TextView) view(form, R.id.complaint_btn)).getCurrentTextColor());
    }

    @Test
    public void fivePhotosHideTheAddButtonAndADeleteBringsItBack() throws Exception {
        ComplaintFragment form = form();
        // The add button stays visible before each of the five picks, then hides; deleting the
        // first photo brings it back at 4/5.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, view(form, R.id.add_phone).getVisibility());
            addPhoto(form, true);
        }
        assertEquals("5/5", text(form, R.id.add_phone_number));
        assertEquals(View.GONE, view(form, R.id.add_phone).getVisibility());
        String first = form.phoneAdapter.getPaths().get(0);
        list(form, R.id.phone_list).getChildAt(0).findViewById(R.id.delect_phone).performClick();
        assertEquals(View.VISIBLE, view(form, R.id.add_phone).getVisibility());
        assertEquals("4/5", text(form, R.id.add_phone_number));
        assertFalse(form.phoneAdapter.getPaths().contains(first));
    }

    @Test
    public void historyWithoutEntriesShowsTheEmptyView() throws Exception {
        // The second login replaces admin with an account whose history is empty, so the empty
        // view is shown.
        TestSession.login("lina", "654321");
        ComplaintHistoryFragment history = history();
        assertEquals(0, history.adapter.getItemCount());
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.empty_layout).getVisibility());
    }
}
