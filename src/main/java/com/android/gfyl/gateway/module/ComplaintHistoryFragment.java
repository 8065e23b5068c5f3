/*
 * Shows the logged-in user's past complaints and suggestions in a vertical list, loaded once when
 * the view is set up. getHistory asks the server for that user's entries, turns the reply back
 * into JSON, keeps its page number and hands the parsed ComplaintInfo entries to the adapter. The
 * empty placeholder is shown when the list has no entries and hidden otherwise.
 */
package com.android.gfyl.gateway.module;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.adapter.ComplaintHistoryAdapter;
import com.android.gfyl.gateway.api.CompaintModel;
import com.android.gfyl.gateway.basic.BasicFragment;
import com.android.gfyl.gateway.entity.ComplaintInfo;
import com.android.gfyl.library.network.DefaultNewSubscriber;
import com.android.gfyl.library.utils.SpfManager;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintHistoryFragment extends BasicFragment {

    RecyclerView complaint_history_list;
    ComplaintHistoryAdapter adapter;
    LinearLayout empty_layout;
    /**
     * Page number read from the most recent list reply.
     */
    int pageNum;

    public static ComplaintHistoryFragment newIns(){
        return new ComplaintHistoryFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        empty_layout=view.findViewById(R.id.empty_layout);
        complaint_history_list=view.findViewById(R.id.complaint_history_list);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        complaint_history_list.setLayoutManager(linearLayoutManager);
        complaint_history_list.setNestedScrollingEnabled(false);

        adapter=new ComplaintHistoryAdapter();
        complaint_history_list.setAdapter(adapter);
        // Runs after the adapter and the empty view are found, because the reply callback uses
        // both.
        getHistory();
    }

    private void getHistory(){
        String userId=SpfManager.getSpfManager().getLoginBean().getUserId();
        CompaintModel.getIns().getSuggestList(userId).subscribe(new DefaultNewSubscriber<Object>() {
            @Override
            public void _onNext(Object o) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(o);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A reply without "pageNum" or "list" throws JSONException, which is only
                    // printed, so the list and the placeholder keep their previous state.
                    pageNum=jsonObject.getInt("pageNum");
                    List<ComplaintInfo> complaintInfos= JSON.parseArray(jsonObject.getString("list"), ComplaintInfo.class);
                    adapter.setComplaintInfos(complaintInfos);

                    if (complaintInfos.size()>0){
                        empty_layout.setVisibility(View.GONE);
                    }else{
                        empty_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_complaint_history;
    }
}
