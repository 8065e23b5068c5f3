/*
 * Shows the current user's system messages as a paged list that grows by one page each time the
 * bottom footer triggers load-more, and reloads from page 1 whenever the screen resumes. pageNum
 * is shared by the load-more listener, onResume, the read-all handler and the response handler,
 * and the response's own page number decides whether rows are appended or replace the list.
 * Tapping a row sends a read mark for that message. It then opens a web page for questionnaire
 * messages, or hands matching entries from the intent's extras to CommonUtils.pathSplicing. The
 * read button marks all messages read and then reloads page 1.
 */
package com.android.gfyl.gateway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.adapter.SystemMessageAdapter;
import com.android.gfyl.gateway.api.SystemMessageModel;
import com.android.gfyl.gateway.basic.BasicActivity;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.entity.MobileInfo;
import com.android.gfyl.gateway.entity.SystemMessageInfo;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.SpfManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BasicActivity implements View.OnClickListener, RecyclerBaseOnItemClickListener {
    private RecyclerView systemR;
    /**
     * Rows currently given to the adapter; onItemClick indexes into this same list, so it must
     * stay the one last passed to setList.
     */
    private List<SystemMessageInfo> list=new ArrayList<>();
    SmartRefreshLayout smartRefreshLayout;
    /**
     * Fixed request size of 15 rows; pageNum is a 1-based page index that the server's reply
     * overwrites after each load.
     */
    int pageSize=15;
    int pageNum=1;
    private SystemMessageAdapter systemMessageAdapter;
    /**
     * Both lists are replaced from the intent extras in initView and are read only by onItemClick.
     */
    List<HomeInfo.ListInfo> showListInfos=new ArrayList<>();
    List<MobileInfo.MobileData> mobileDataList=new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_system_message;
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonUtils.setStatusBarFullTransparent(this);
        CommonUtils.setFitSystemWindow(this, true);
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText("系统消息");
        findViewById(R.id.read).setOnClickListener(this);
        systemR= findViewById(R.id.rc_system_message);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        systemR.setLayoutManager(linearLayoutManager);
        systemR.setNestedScrollingEnabled(false);
        systemMessageAdapter=new SystemMessageAdapter();
        systemR.setAdapter(systemMessageAdapter);
        systemMessageAdapter.setItemClickListener(this);

        smartRefreshLayout = findViewById(R.id.sm_fragment_message);
        // Pull-to-refresh is off and only bottom load-more is offered; reloading from the first
        // page happens in onResume instead.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadmore(true);
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances the page before requesting it, e.g. from 1 to 2 asks for rows 16 to 30
                // with pageSize 15.
                pageNum++;
                getMessageData();
            }
        });

        Bundle bundle= this.getIntent().getExtras();
        showListInfos = (List<HomeInfo.ListInfo>) bundle.getSerializable("showList");
        mobileDataList = (List<MobileInfo.MobileData>) bundle.getSerializable("mobileDataList");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 makes the next reply replace the list instead of appending to a
        // stale one.
        pageNum=1;
        getMessageData();
    }

    private void getMessageData() {
        SystemMessageModel.getIns().getList(pageSize,pageNum)
                .subscribe(new DefaultNewSubscriber<Object>() {
                    @Override
                    public void _onNext(Object o) {
                        Gson gson = new Gson();
                        // The subscriber receives an untyped Object, so it is turned back into
                        // JSON to read the "pageNum" and "list" fields by name.
                        JsonObject jsonObject = new JsonParser().parse(gson.toJson(o)).getAsJsonObject();
                        // The page number the server reports replaces the local counter, so the
                        // append-or-replace choice below follows the page actually returned.
                        pageNum = jsonObject.get("pageNum").getAsInt();
                        List<SystemMessageInfo> messageInfoList = gson.fromJson(jsonObject.get("list").toString(),
                                new TypeToken<ArrayList<SystemMessageInfo>>() {}.getType());
                        if (messageInfoList != null) {
                            // Page 2 or later appends, e.g. 15 rows plus 15 gives 30; page 1
                            // replaces the whole list with the new page.
                            if(pageNum>1){
                                list.addAll(messageInfoList);
                            }else{
                                list = messageInfoList;
                            }
                            systemMessageAdapter.setList(list);
                            // The load-more footer's loading state is ended here, after a non-null
                            // list has been parsed.
                            smartRefreshLayout.finishLoadmore();
                        }
                    }
                });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.read:
                // An empty id list with the flag true is the mark-all request; on success page 1
                // is reloaded so the shown read states update.
                SystemMessageModel.getIns().postRead(new ArrayList<>(),true)
                        .subscribe(new DefaultNewSubscriber<Object>() {
                            @Override
                            public void _onNext(Object o) {
                                Toast.makeText(SystemMessageActivity.this, "一键读取成功！", Toast.LENGTH_SHORT).show();
                                pageNum=1;
                                getMessageData();
                            }
                        });
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter position maps directly to an index in list because the adapter was given
        // this same list.
        SystemMessageInfo info=list.get(position);
        List<String> ids=new ArrayList<>();
        ids.add(info.getId());
        // The read mark is sent without waiting; navigation below goes ahead regardless of its
        // result.
        SystemMessageModel.getIns().postRead(ids,false)
                .subscribe(new DefaultNewSubscriber<Object>() {
                    @Override
                    public void _onNext(Object o) {
                    }
                });
        // Messages with the questionnaire title open WebActivity at the configured address with
        // the stored token and the message's businessId appended as query parameters.
        if(info.getTitle().equals("问卷调查")){
            String token=null;
            if(SpfManager.getSpfManager()!=null){
                token=SpfManager.getSpfManager().getToken();
            }
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("path",
                    BuildConfig.QUESTIONNAIRE_DETAIL_URL+"?token="+token
                            +"&id="+info.getBusinessId());
            startActivity(intent);
        }else{
            // Other messages use the first showList entry whose appId equals the appId of the
            // first mobileDataList entry; if mobileDataList is empty or nothing matches, the tap
            // only sends the read mark.
            for(HomeInfo.ListInfo listInfo:showListInfos){
                if(!mobileDataList.isEmpty() && listInfo.getAppId().equals(mobileDataList.get(0).getAppId())){
                    CommonUtils.pathSplicing(this, mobileDataList, listInfo, null, true);
                    break;
                }
            }
        }
    }
}
