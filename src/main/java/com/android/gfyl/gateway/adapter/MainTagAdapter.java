/*
 * Shows the home screen's app groups. Each row is a tag title above a four-column grid, driven by
 * its own DevopsAdapter with every app shown. This adapter registers itself as each grid's click
 * listener along with the row position, so onItemClick receives the group and tile positions and
 * looks up the tapped app in homeInfos. Taps are routed by app name: to the complaint screen, to
 * the message screen with the mobile data and the group's list, to a web page of the questionnaire
 * list with the token, or otherwise to CommonUtils.pathSplicing.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.activity.ComplaintActivity;
import com.android.gfyl.gateway.activity.SystemMessageActivity;
import com.android.gfyl.gateway.activity.WebActivity;
import com.android.gfyl.gateway.callback.RecyclerMainOnItemClickListener;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.entity.MobileInfo;
import com.android.gfyl.gateway.utils.CommonUtils;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.utils.SpfManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MainTagAdapter extends RecyclerView.Adapter<MainTagAdapter.mainHolder> implements RecyclerMainOnItemClickListener {
    List<HomeInfo> homeInfos = new ArrayList<>();
    /**
     * Read only when a tile is tapped.
     */
    List<MobileInfo.MobileData> mobileDataList = new ArrayList<>();
    Context mContext;

    @NonNull
    @NotNull
    @Override
    public mainHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_tag_item, parent, false);
        return new MainTagAdapter.mainHolder(inflate);
    }

    public void setTagList(List<HomeInfo> homeInfos) {
        this.homeInfos = homeInfos;
        notifyDataSetChanged();
    }

    public void setMobileDataList(List<MobileInfo.MobileData> mobileDataList) {
        // No redraw is needed because rows do not display this list; it is read at click time.
        this.mobileDataList = mobileDataList;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull mainHolder holder, int position) {
        HomeInfo info = homeInfos.get(position);
        holder.tag_name.setText(info.getTag());
        // Passing true shows every app, with no cap and no more tile.
        holder.adapter.setListInfos(info.getList(), true);
        holder.itemView.setTag(position);
        holder.itemView.setTag(position);
        // Registering again on every bind keeps the group index correct when a holder is reused
        // for another row.
        holder.adapter.setItemClickListener(position, this);
    }

    @Override
    public int getItemCount() {
        return homeInfos.size();
    }

    @Override
    public void onItemClick(View view, int groupPosition, int childPosition) {
        // The tapped app is looked up in homeInfos at click time, so the lookup uses the list set
        // most recently.
        if (homeInfos.get(groupPosition).getList().get(childPosition).getAppName().equals("投诉建议")) {
            Intent intent = new Intent(mContext, ComplaintActivity.class);
            mContext.startActivity(intent);
        } else if (homeInfos.get(groupPosition).getList().get(childPosition).getAppName().equals("消息中心")) {
            Intent intent = new Intent(mContext, SystemMessageActivity.class);
            Bundle bundle = new Bundle();
            // These casts need lists whose runtime types are serializable.
            bundle.putSerializable("mobileDataList", (Serializable) mobileDataList);
            bundle.putSerializable("showList", (Serializable) homeInfos.get(groupPosition).getList());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else if (homeInfos.get(groupPosition).getList().get(childPosition).getAppName().equals("问卷")) {
            String token = null;
            // The token is read only when SpfManager returns an instance; it is then appended as
            // the token query parameter of the questionnaire list URL.
            if (SpfManager.getSpfManager() != null) {
                token = SpfManager.getSpfManager().getToken();
            }
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("path", BuildConfig.QUESTIONNAIRE_LIST_URL + "?token=" + token);
            mContext.startActivity(intent);
        } else {
            // Any other app name goes to CommonUtils.pathSplicing together with the mobile data
            // list.
            CommonUtils.pathSplicing(mContext, mobileDataList, homeInfos.get(groupPosition).getList().get(childPosition), null, false);
        }
    }

    class mainHolder extends RecyclerView.ViewHolder {

        TextView tag_name;

        DevopsAdapter adapter;
        RecyclerView phone_list_rv;

        public mainHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            tag_name = itemView.findViewById(R.id.tag_name);
            phone_list_rv = itemView.findViewById(R.id.data_list);
            // Relies on mContext, which onCreateViewHolder sets before calling this constructor.
            phone_list_rv.setLayoutManager(new GridLayoutManager(mContext, 4));
            phone_list_rv.setNestedScrollingEnabled(false);
            adapter = new DevopsAdapter();
            phone_list_rv.setAdapter(adapter);
        }
    }
}
