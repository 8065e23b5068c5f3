/*
 * Shows system message contents in a list that seems to have no end. The item count is
 * Integer.MAX_VALUE, and each position wraps onto the data with a modulo. The wrapped index is
 * stored as the row's tag, so clicks report a real index into mData rather than the raw position.
 * Data comes through setmData, which keeps the previous list when given null.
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
import com.android.gfyl.gateway.entity.SystemMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MainSystemAdapter extends RecyclerView.Adapter<MainSystemAdapter.systemHolder> implements View.OnClickListener {
    List<SystemMessageInfo> mData = new ArrayList<>();
    Context mContext;
    private RecyclerBaseOnItemClickListener mItemClickListener;

    @NonNull
    @Override
    public systemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mian_system, parent, false);
        inflate.setOnClickListener(this);
        return new systemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull systemHolder holder, int position) {
        // With an empty list nothing is written, so the row keeps any text and tag from an earlier
        // bind.
        if (mData.size() > 0) {
            // For example with 3 messages, position 7 shows message 7 % 3 = 1, the second one, and
            // the row's tag becomes 1.
            String title = mData.get(position % mData.size()).getContent();
            holder.notice_title.setText(title);
            holder.itemView.setTag(position % mData.size());
        }
    }

    public void setmData(List<SystemMessageInfo> mData) {
        // Null leaves the current list in place, but the adapter still redraws.
        if (mData != null) {
            this.mData = mData;
        }
        notifyDataSetChanged();
    }

    public List<SystemMessageInfo> getmData() {
        return mData;
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    class systemHolder extends RecyclerView.ViewHolder {

        TextView notice_title;

        public systemHolder(@NonNull View itemView) {
            super(itemView);
            notice_title = itemView.findViewById(R.id.system_title);
        }
    }

    @Override
    public int getItemCount() {
        // Gives a near-endless count so scrolling does not reach an end; onBindViewHolder maps
        // each position back into mData.
        return Integer.MAX_VALUE;
    }
}
