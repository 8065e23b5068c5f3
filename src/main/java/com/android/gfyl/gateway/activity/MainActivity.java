/*
 * Chooses on creation between the login screen and the tabbed home, using the logged-in flag that
 * LoginActivity writes to SpfManager. It keeps three tab buttons in step with three fragments
 * swapped by switchTab. While the home is up it listens on RxBus for the LOGIN event; on that
 * event the stored login is cleared and a fresh login task replaces the whole task.
 */
package com.android.gfyl.gateway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.module.MainFragment;
import com.android.gfyl.gateway.module.MineFragment;
import com.android.gfyl.gateway.module.WorkbenchFragmentWeb;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.rxbus.Events;
import com.android.gfyl.library.rxbus.RxBus;
import com.android.gfyl.library.utils.SpfManager;

import rx.functions.Action1;

/**
 * Launcher: sends a logged-out user to the login screen, otherwise shows the home, workbench and
 * mine tabs. A push notification starts it with its extras, which MainFragment reads.
 */
public class MainActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Stays null when initView sends the user to login, so showTab is reached only after the check
     * passes.
     */
    private TextView[] tabs;

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (!SpfManager.getSpfManager().isState()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here skips the tab setup and the event listener.
            return;
        }
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);

        tabs = new TextView[]{findViewById(R.id.tab_home),
                findViewById(R.id.tab_workbench), findViewById(R.id.tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);

        //登录失效：清除登录信息，回到登录页
        RxBus.getInstance().with(this).setEvent(Events.LOGIN).onNext(new Action1<Events<?>>() {
            @Override
            public void call(Events<?> events) {
                //同时失效的多个请求只处理一次
                if (isFinishing()) {
                    return;
                }
                SpfManager.getSpfManager().clearSp();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // from the login screen leaves the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).create();
    }

    private void showTab(int index) {
        // The index order is home, workbench, mine, the same as in tabs.
        switchTab(R.id.main_content, new Fragment[]{MainFragment.newIns(), WorkbenchFragmentWeb.newIns(), MineFragment.newIns()}, index);
        for (int i = 0; i < tabs.length; i++) {
            // Only the text colour marks the current tab.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.title_bg : R.color.text_grey));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                showTab(0);
                break;
            case R.id.tab_workbench:
                showTab(1);
                break;
            case R.id.tab_mine:
                showTab(2);
                break;
        }
    }
}
