/*
 * Lists NoticInfo entries as rows with a title and publish time, and forwards row taps by position
 * to a RecyclerBaseOnItemClickListener. onBindViewHolder tags each row view with its position, and
 * the adapter's own onClick reads that tag, so a row must be bound before a tap on it can be
 * reported. setmData replaces the backing list, and getmData hands the same list back to callers.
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

public class NoticAdapter extends RecyclerView.Adapter<NoticAdapter.systemHolder> implements View.OnClickListener {

    Context mContext;
    private RecyclerBaseOnItemClickListener mItemClickListener;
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
        // A null argument leaves the current list in place, yet the rows are still redrawn below.
        if (data != null) {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public List<NoticInfo> getmData() {
        // Returns the live backing list, not a copy, so a caller that changes it has to notify the
        // adapter for the rows to update.
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tag is the Integer set in onBindViewHolder, and the listener receives it as the
            // position.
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
