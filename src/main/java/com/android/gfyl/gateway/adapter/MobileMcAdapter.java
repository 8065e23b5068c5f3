/*
 * Shows a list of HomeInfo.ListInfo entries as rows with a name and an image decoded by
 * CommonUtils, and reports row taps to a RecyclerBaseOnItemClickListener. The adapter itself is
 * every row's click listener. onBindViewHolder stores the row position in the view tag, and
 * onClick reads it back to tell the listener which row was tapped. setMobileDataList swaps in new
 * data and redraws all rows.
 */
package com.android.gfyl.gateway.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MobileMcAdapter extends RecyclerView.Adapter<MobileMcAdapter.MobileMcHolder> implements View.OnClickListener {
    /**
     * Starts empty, so getItemCount returns 0 before any data is set.
     */
    List<HomeInfo.ListInfo> mobileDataList = new ArrayList<>();
    private RecyclerBaseOnItemClickListener mItemClickListener;


    @NonNull
    @NotNull
    @Override
    public MobileMcHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mc_list_item, parent, false);
        // This listener is attached once per created view, so the tapped row is identified by the
        // tag written at bind time, not by this holder.
        itemView.setOnClickListener(this);
        return new MobileMcHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull MobileMcHolder holder, int position) {
        HomeInfo.ListInfo listInfo = mobileDataList.get(position);
        holder.item_name.setText(listInfo.getAppName());
        holder.item_img.setImageBitmap(CommonUtils.decodeImg(listInfo.getAppAvatar()));

        // Recycled views are rebound, so the tag holds the position last bound, and onClick casts
        // it back to Integer.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mobileDataList.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    class MobileMcHolder extends RecyclerView.ViewHolder {
        public ImageView item_img;
        public TextView item_name;

        public MobileMcHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            item_img = itemView.findViewById(R.id.item_img);
        }
    }

    public void setMobileDataList(List<HomeInfo.ListInfo> mobileDataList) {
        // Keeps the caller's list reference rather than a copy, so later edits to that list show
        // up on the next rebind.
        this.mobileDataList = mobileDataList;
        notifyDataSetChanged();
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
