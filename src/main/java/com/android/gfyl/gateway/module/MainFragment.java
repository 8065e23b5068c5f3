/*
 * Home tab that shows service entries grouped by tag and a short list of notices. initView builds
 * both lists and the pull-to-refresh, then starts a chain: getListData groups the home entries
 * into tagDataList, then calls getModule, which stores mobileDataList and then calls pushMessage
 * to open a screen for a push notification. Notices load separately through getNoticeList, which
 * runs from onResume and from each pull-to-refresh. The three lists are fields shared by these
 * callbacks, the adapters and the click handlers.
 */
package com.android.gfyl.gateway.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.activity.AllNoticeActivity;
import com.android.gfyl.gateway.activity.NoticeDetailActivity;
import com.android.gfyl.gateway.activity.SystemMessageActivity;
import com.android.gfyl.gateway.adapter.MainTagAdapter;
import com.android.gfyl.gateway.adapter.NoticAdapter;
import com.android.gfyl.gateway.api.MainModel;
import com.android.gfyl.gateway.basic.BasicFragment;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.entity.MobileInfo;
import com.android.gfyl.gateway.entity.NoticInfo;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.library.view.UIProgressView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainFragment extends BasicFragment implements RecyclerBaseOnItemClickListener, View.OnClickListener, OnBannerListener {

    RecyclerView noticList;
    /**
     * Raw entries from the home call, plus three entries that getListData appends locally.
     */
    List<HomeInfo.ListInfo> homeDataList;
    /**
     * Null until showModule succeeds; it is then handed to MainTagAdapter and to
     * SystemMessageActivity.
     */
    List<MobileInfo.MobileData> mobileDataList;

    MainTagAdapter mainTagAdapter;
    NoticAdapter noticAdapter;
    private RecyclerView tag_list;
    /**
     * Entry groups, one per tag. getListData always adds the locally created fixed-tag group
     * first.
     */
    List<HomeInfo> tagDataList;
    /**
     * Replaced on each successful notice load. onItemClick indexes into this same list, so it must
     * match the data given to noticAdapter.
     */
    List<NoticInfo> noticDataList = new ArrayList<>();
    SmartRefreshLayout smartRefreshLayout;
    UIProgressView uiProgressView;

    public static MainFragment newIns() {
        return new MainFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tagDataList = new ArrayList<>();
        tag_list = mContentView.findViewById(R.id.tag_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        tag_list.setLayoutManager(linearLayoutManager);
        // Turns off nested scrolling so scrolling is left to the parent container instead of this
        // list.
        tag_list.setNestedScrollingEnabled(false);
        mainTagAdapter = new MainTagAdapter();
        tag_list.setAdapter(mainTagAdapter);

        noticList = mContentView.findViewById(R.id.notic_list);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext);
        linearLayoutManager1.setOrientation(RecyclerView.VERTICAL);
        noticList.setLayoutManager(linearLayoutManager1);
        noticList.setNestedScrollingEnabled(false);
        noticAdapter = new NoticAdapter();
        noticList.setAdapter(noticAdapter);
        noticAdapter.setItemClickListener(this);

        mContentView.findViewById(R.id.rl_all_notice).setOnClickListener(this);

        smartRefreshLayout = mContentView.findViewById(R.id.sm_notic_layout);
        smartRefreshLayout.setEnableRefresh(true);
        // Only pull-down is enabled, and a refresh reloads only the notices, not the tag groups.
        smartRefreshLayout.setEnableLoadmore(false);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getNoticeList();
            }
        });
        // Notices are not fetched here, because onResume runs after initView and loads them.
        getListData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the notice list is current after coming back
        // from a detail or list screen.
        getNoticeList();
    }


    /**
     * Reads the JPush extra from the host activity's intent. If that JSON has a non-empty appId,
     * it opens SystemMessageActivity with the fixed-tag group's entries. It is called only after
     * getModule succeeds, so both tagDataList and mobileDataList are filled. If the extra cannot
     * be parsed, the exception is caught and nothing opens.
     */
    public void pushMessage() {
        Bundle bundle = mContext.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        JSONObject obj;

        try {
            obj = new JSONObject(extra);
            if (obj.optString("appId").isEmpty()) {
                return;
            }

            // The fixed-tag group is the first group getListData adds, so this loop matches at
            // once. The return makes sure only one activity is started.
            for (HomeInfo homeInfo : tagDataList) {
                if (homeInfo.getTag().equals("后勤运维")) {
                    Intent intent = new Intent(mContext, SystemMessageActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("mobileDataList", (Serializable) mobileDataList);
                    bundle1.putSerializable("showList", (Serializable) homeInfo.getList());
                    intent.putExtras(bundle1);
                    mContext.startActivity(intent);
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * 用例接口获取数据
     */
    private void getListData() {
        // Converts the untyped response to HomeInfo by a Gson round trip: it serialises the object
        // to JSON and parses that JSON back as HomeInfo.
        MainModel.getIns().home().subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object obj) {
                Gson gson = new Gson();
                String con = gson.toJson(obj);

                HomeInfo homeInfo = gson.fromJson(con, new TypeToken<HomeInfo>() {
                }.getType());
                homeDataList = homeInfo.getList();

                // Creating the fixed group before the loop puts it at the head of the tag list. It
                // also gives the three local entries below an existing group to join.
                HomeInfo homeInfo1 = new HomeInfo();
                homeInfo1.setTag("后勤运维");
                homeInfo1.setList(new ArrayList<HomeInfo.ListInfo>());
                tagDataList.add(homeInfo1);
                //手动添加投诉建议、消息中心、问卷
                HomeInfo.ListInfo listInfo1 = new HomeInfo.ListInfo();
                listInfo1.setTag("后勤运维");
                listInfo1.setAppName("投诉建议");
                listInfo1.setEnable(true);
                listInfo1.setScope("PROPOSAL");
                // The local entries get non-null scopes without MOBILE_MY and carry the fixed tag,
                // so the loop below files them into the group created above.
                homeDataList.add(listInfo1);
                HomeInfo.ListInfo listInfo2 = new HomeInfo.ListInfo();
                listInfo2.setTag("后勤运维");
                listInfo2.setAppName("消息中心");
                listInfo2.setEnable(true);
                listInfo2.setScope("MESSAGE");
                homeDataList.add(listInfo2);
                HomeInfo.ListInfo listInfo3 = new HomeInfo.ListInfo();
                listInfo3.setTag("后勤运维");
                listInfo3.setAppName("问卷");
                listInfo3.setEnable(true);
                listInfo3.setScope("QUESTIONAIRES");
                homeDataList.add(listInfo3);

                for (HomeInfo.ListInfo listInfo : homeDataList) {

                    // Skips entries with a null scope and entries whose scope contains MOBILE_MY,
                    // which MineFragment shows instead. For example, a scope of PROPOSAL is kept
                    // and MOBILE_MY_X is skipped.
                    if (listInfo.getScope() != null && listInfo.getScope().indexOf("MOBILE_MY") == -1) {
                        boolean success = false;
                        // Linear search for the group with the same tag. When none matches, a new
                        // group is appended, so groups keep the order in which tags first appear.
                        // For example, entries tagged A, B, A give the groups [fixed, A(2), B(1)].
                        for (HomeInfo homeInfo2 : tagDataList) {
                            if (homeInfo2.getTag().equals(listInfo.getTag())) {
                                homeInfo2.getList().add(listInfo);
                                success = true;
                                break;
                            }

                        }
                        if (!success) {
                            HomeInfo myHomeInfo = new HomeInfo();
                            myHomeInfo.setTag(listInfo.getTag());
                            List<HomeInfo.ListInfo> listInfos = new ArrayList<>();
                            listInfos.add(listInfo);
                            myHomeInfo.setList(listInfos);
                            tagDataList.add(myHomeInfo);
                        }
                    }
                }
                mainTagAdapter.setTagList(tagDataList);

                // Chaining getModule here, rather than calling it from initView, means pushMessage
                // runs only after the tag groups are complete.
                getModule();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }
        });
    }

    /**
     * 获取手机端模块数据
     */
    public void getModule() {
        // The progress view covers only the module call, and it is dismissed on both success and
        // error.
        uiProgressView = new UIProgressView(mContext, UIProgressView.TYPE_MESSAGE);
        uiProgressView.show();
        MainModel.getIns().showModule().subscribe(new DefaultNewSubscriber<Object>() {

            @Override
            public void _onNext(Object obj) {
                uiProgressView.dismiss();
                Gson gson = new Gson();
                MobileInfo moInfo = gson.fromJson(gson.toJson(obj), new TypeToken<MobileInfo>() {
                }.getType());

                // Saves the image path value from the response in shared preferences so other
                // screens can read it.
                SpfManager.getSpfManager().setImgPathApp(moInfo.getImgPathApp());

                mobileDataList = moInfo.getMobileData();

                mainTagAdapter.setMobileDataList(mobileDataList);

                // Runs pushMessage at this point because both mobileDataList and the tag groups
                // are now set.
                pushMessage();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                uiProgressView.dismiss();
            }
        });
    }

    /**
     * 获取通知消息
     */

    public void getNoticeList() {

        // Asks for 5 notices, which fills the short list on the home page.
        MainModel.getIns().noticeList(5).subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object obj) {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                String jsonObj = gson.toJson(obj);
                JsonElement el = parser.parse(jsonObj);
                JsonObject jsonObject = el.getAsJsonObject();

                // When the response has no "list" key, the notices already shown stay unchanged.
                if (jsonObject.has("list")) {
                    noticDataList = gson.fromJson(jsonObject.get("list").toString(), new TypeToken<ArrayList<NoticInfo>>() {
                    }.getType());
                    noticAdapter.setmData(noticDataList);
                }

                // finishRefresh is called on success whether or not "list" was present, and on
                // the error path below.
                smartRefreshLayout.finishRefresh();
            }


            @Override
            public void _onError(Throwable e) {
                super._onError(e);
                smartRefreshLayout.finishRefresh();
            }
        });
    }


    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.notic_item) {

            Intent intent = new Intent(mContext, NoticeDetailActivity.class);
            // The position maps straight into noticDataList because the adapter was given that
            // same list.
            intent.putExtra("id", noticDataList.get(position).getId());
            startActivity(intent);

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_all_notice) {
            Intent intent = new Intent(mContext, AllNoticeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void OnBannerClick(int position) {
//暂时没用
    }
}
