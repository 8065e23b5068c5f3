/*
 * Fetches one notice by the "id" extra as soon as the screen is built and fills the title, time
 * and content views from the answer. A progress dialog covers the request and is dismissed on
 * either outcome.
 */
package com.android.gfyl.gateway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.api.MainModel;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.entity.NoticInfo;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.view.UIProgressView;
import com.google.gson.Gson;

/**
 * One notice (extra "id"): title, publish time and content.
 */
public class NoticeDetailActivity extends BasicActivity implements View.OnClickListener {
    private UIProgressView uiProgressView;

    @Override
    protected int getLayout() {
        return R.layout.activity_system_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("公告详情");

        uiProgressView = new UIProgressView(this, UIProgressView.TYPE_MESSAGE);
        uiProgressView.show();
        // A missing extra gives null here, and that null is passed to noticeDetail unchanged.
        MainModel.getIns().noticeDetail(getIntent().getStringExtra("id")).subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object obj) {
                uiProgressView.dismiss();
                Gson gson = new Gson();
                // The untyped answer goes through Gson to JSON and back into NoticInfo; fields
                // absent from the answer stay null.
                NoticInfo info = gson.fromJson(gson.toJson(obj), NoticInfo.class);
                ((TextView) findViewById(R.id.detail_title)).setText(info.getTitle());
                ((TextView) findViewById(R.id.detail_time)).setText(info.getPublishTime());
                ((TextView) findViewById(R.id.detail_content)).setText(info.getContent());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                uiProgressView.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has this listener.
        finish();
    }
}
