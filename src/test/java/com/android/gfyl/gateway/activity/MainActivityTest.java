/*
 * Checks where MainActivity ends up. With preferences cleared it finishes and starts
 * LoginActivity. After TestSession.login it shows fragments tagged tab0 to tab2, and the bottom
 * tab clicks switch between them so that only the selected one is visible.
 */
package com.android.gfyl.gateway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.StartApp;
import com.android.gfyl.gateway.TestSession;
import com.android.gfyl.gateway.module.MainFragment;
import com.android.gfyl.gateway.module.MineFragment;
import com.android.gfyl.gateway.module.WorkbenchFragmentWeb;
import com.android.gfyl.library.utils.SpfManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher ends on login when logged out, on the three tabs when logged in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is reloaded and the session cleared so the logged-out test truly starts
        // without a login.
        TestSession.server();
        SpfManager.getSpfManager().clearSp();
    }

    @Test
    public void loggedOutStartEndsOnLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInStartShowsTheThreeTabs() throws Exception {
        TestSession.login("admin", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // settle lets the home tab's network calls finish before the first fragment's visibility
        // is checked.
        StartApp.settle();
        assertTrue(tab(main, 0) instanceof MainFragment && tab(main, 0).isVisible());
        main.findViewById(R.id.tab_workbench).performClick();
        // Each click commits a fragment transaction that runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main, 1) instanceof WorkbenchFragmentWeb && tab(main, 1).isVisible());
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(main, 2) instanceof MineFragment && tab(main, 2).isVisible());
        // The earlier tabs are hidden rather than removed, so all three can still be found by tag.
        assertTrue(tab(main, 0).isHidden() && tab(main, 1).isHidden());
    }

    private static Fragment tab(MainActivity activity, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }
}
