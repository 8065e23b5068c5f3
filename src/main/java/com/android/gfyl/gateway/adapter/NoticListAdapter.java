/*
 * Renders NoticInfo entries in the adapter_notic row layout as a title and publish time, and
 * reports taps by position to a RecyclerBaseOnItemClickListener. Positions travel through the row
 * view's tag: onBindViewHolder writes it and onClick reads it back. The list is set through
 * setmData and no getter exposes it.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.NoticInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticListAdapter extends RecyclerView.Adapter<NoticListAdapter.systemHolder> implements View.OnClickListener {

    Context mContext;
    private RecyclerBaseOnItemClickListener mItemClickListener;
    /**
     * Empty until setmData is called, so the list shows no rows at first.
     */
    List<NoticInfo> mData = new ArrayList<>();


    @NonNull
    @Override
    public systemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notic, parent, false);
        itemView.setOnClickListener(this);
        return new systemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull systemHolder holder, int position) {
        NoticInfo info = mData.get(position);

        holder.notice_title.setText(info.getTitle());
        holder.notic_time.setText(info.getPublishTime());
        holder.itemView.setTag(position);
    }

    public void setmData(List<NoticInfo> data) {
        // Null input is ignored and the old list is kept, but notifyDataSetChanged still runs, so
        // every row is rebound.
        if (data != null) {
            mData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are dropped silently.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    class systemHolder extends RecyclerView.ViewHolder {
        TextView notice_title, notic_time;

        public systemHolder(@NonNull View itemView) {
            super(itemView);
            notice_title = itemView.findViewById(R.id.notice_title);
            notic_time = itemView.findViewById(R.id.notic_time);
        }
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
