/*
 * Loads the notice list once when the screen is built and shows it in a vertical RecyclerView
 * through NoticListAdapter. getNoticeList shows a progress dialog and asks MainModel for the list.
 * When the answer has a "list" field, it parses that field into noticDataList and hands the same
 * list to the adapter. onItemClick reads the tapped notice's id from noticDataList, so adapter
 * positions must match that list, and passes the id to NoticeDetailActivity as the "id" extra.
 */
package com.android.gfyl.gateway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.adapter.NoticListAdapter;
import com.android.gfyl.gateway.api.MainModel;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.NoticInfo;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.view.UIProgressView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * All notices; a tap opens the notice's detail.
 */
public class AllNoticeActivity extends BasicActivity implements View.OnClickListener, RecyclerBaseOnItemClickListener {
    private NoticListAdapter adapter;
    /**
     * Starts empty and is replaced as a whole when the list arrives. It is the list given to the
     * adapter, so tap positions index straight into it.
     */
    private List<NoticInfo> noticDataList = new ArrayList<>();
    private UIProgressView uiProgressView;

    @Override
    protected int getLayout() {
        return R.layout.activity_all_notice;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("通知公告");

        RecyclerView noticList = findViewById(R.id.all_notice_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        noticList.setLayoutManager(linearLayoutManager);
        adapter = new NoticListAdapter();
        noticList.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // Runs after the adapter is set, so an answer always finds an adapter to fill.
        getNoticeList();
    }

    private void getNoticeList() {
        uiProgressView = new UIProgressView(this, UIProgressView.TYPE_MESSAGE);
        uiProgressView.show();
        // The answer arrives as a plain Object, so it is written to JSON and parsed again to reach
        // its fields.
        MainModel.getIns().noticeList(100).subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object obj) {
                uiProgressView.dismiss();
                Gson gson = new Gson();
                JsonObject jsonObject = new JsonParser().parse(gson.toJson(obj)).getAsJsonObject();
                // Without a "list" field, the old list and the adapter contents stay as they were,
                // and the dialog has still been dismissed.
                if (jsonObject.has("list")) {
                    noticDataList = gson.fromJson(jsonObject.get("list").toString(), new TypeToken<ArrayList<NoticInfo>>() {
                    }.getType());
                    adapter.setmData(noticDataList);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Dismissing here as well as in _onNext keeps the dialog from staying up after a
                // failed request.
                uiProgressView.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, NoticeDetailActivity.class);
        // The id goes as a String extra; NoticeDetailActivity reads it back with
        // getStringExtra("id").
        intent.putExtra("id", noticDataList.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }
}
