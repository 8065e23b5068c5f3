/*
 * Fills a list with a fixed number of adapter_wait_item rows that carry no data, and reports taps
 * by row position to a RecyclerBaseOnItemClickListener through the row view's tag.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;

public class WaitAdapter extends RecyclerView.Adapter<WaitAdapter.waitHolder> implements View.OnClickListener {

    private Context mContext;
    private RecyclerBaseOnItemClickListener mItemClickListener;

    @NonNull
    @Override
    public waitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wait_item, parent, false);
        // The adapter itself handles every row click.
        itemView.setOnClickListener(this);
        return new waitHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull waitHolder holder, int position) {

        // Binding only records the position in the tag, which onClick later casts back to Integer.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at 5 whatever data exists, so five identical rows are always
        // shown.
        return 5;
    }

    class waitHolder extends RecyclerView.ViewHolder {
        public waitHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
