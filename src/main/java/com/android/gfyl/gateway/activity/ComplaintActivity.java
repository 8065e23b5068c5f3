/*
 * Shows two tab buttons over one content container and swaps a complaint form fragment and a
 * history fragment into it through switchTab. showTab both switches the fragment and restyles the
 * buttons, so a button's index must match its fragment's index in the array. The form tab is shown
 * first.
 */
package com.android.gfyl.gateway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.module.ComplaintFragment;
import com.android.gfyl.gateway.module.ComplaintHistoryFragment;
import com.android.gfyl.gateway.utils.CommonUtils;

/**
 * Complaints and suggestions: a submit tab and a history tab.
 */
public class ComplaintActivity extends BasicActivity implements View.OnClickListener {

    /**
     * The order matches the fragment array in showTab: 0 is the form and 1 is the history.
     */
    private TextView[] tabs;

    @Override
    protected int getLayout() {
        return R.layout.activity_complaint;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("投诉建议");

        tabs = new TextView[]{findViewById(R.id.tab_complaint), findViewById(R.id.tab_history)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    private void showTab(int index) {
        // New instances are built on every call, but switchTab adds one only when no fragment with
        // that tab tag exists yet; the rest are discarded.
        switchTab(R.id.complaint_content, new Fragment[]{ComplaintFragment.newIns(), ComplaintHistoryFragment.newIns()}, index);
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab gets the select colour and background, and every other tab is reset
            // to the plain ones.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.btn_select_text : R.color.btn_text));
            tabs[i].setBackground(getResources().getDrawable(i == index ? R.drawable.button_solid_select : R.drawable.button_solid));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tab_complaint:
                showTab(0);
                break;
            case R.id.tab_history:
                showTab(1);
                break;
        }
    }
}
