package com.android.gfyl.gateway.basic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's screens: sets the content view from getLayout() and hands over to initView.
 */
public abstract class BasicActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, which looks up its views.
        setContentView(getLayout());
        initView(savedInstanceState);
    }

    /**
     * Shows tab index's fragment in the container and hides the other tabs'; each is added on
     * first use (fresh[i]) and found again by its tag, so a restored activity does not add it twice.
     */
    protected void switchTab(int containerId, Fragment[] fresh, int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fresh.length; i++) {
            // Tags are "tab" plus the index, so a tab's index must stay the same across calls and
            // restores.
            Fragment fragment = fragmentManager.findFragmentByTag("tab" + i);
            if (i == index) {
                if (fragment == null) {
                    // Only fresh[index] is ever used; the other new instances are never added.
                    transaction.add(containerId, fresh[i], "tab" + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commit is not immediate; the switch takes effect on a later pass of the main thread.
        transaction.commit();
    }

    protected abstract int getLayout();

    protected abstract void initView(Bundle savedInstanceState);
}
