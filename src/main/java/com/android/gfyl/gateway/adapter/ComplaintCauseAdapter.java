/*
 * Shows a list of complaint causes as tappable buttons and highlights the one whose reason text
 * equals the stored selection. Callers set the list with setCauseInfos and the selection with
 * setSelectCause, and each of these calls redraws every row. During binding each row's position is
 * stored as its view tag. The adapter is the click listener for every row, so it reads that tag
 * back to report the tapped position to the item listener, which can then call setSelectCause to
 * move the highlight.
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
import com.android.gfyl.gateway.entity.CauseInfo;

import java.util.ArrayList;
import java.util.List;

public class ComplaintCauseAdapter extends RecyclerView.Adapter<ComplaintCauseAdapter.complaintHolder> implements View.OnClickListener {
    /**
     * Replaced as a whole by setCauseInfos; the caller's list object is kept as is.
     */
    List<CauseInfo> causeInfos = new ArrayList();
    Context mContext;
    private RecyclerBaseOnItemClickListener mItemClickListener;
    /**
     * Reason text of the selected row; while it is empty, only a cause whose reason is also empty
     * is highlighted. Matching uses equals, so two causes with the same reason are both
     * highlighted.
     */
    String selectCause = "";

    public String getSelectCause() {
        return selectCause;
    }

    public void setSelectCause(String selectCause) {
        this.selectCause = selectCause;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public complaintHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for the resource lookups in onBindViewHolder, which runs only after a holder has
        // been created.
        mContext = parent.getContext();
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_complaint_cause_item, parent, false);
        // One listener serves all rows; rows are told apart by the tag set in onBindViewHolder.
        inflate.setOnClickListener(this);
        return new complaintHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull complaintHolder holder, int position) {
        CauseInfo info = causeInfos.get(position);
        // The selected row gets the select colour and drawable, and every other row gets the grey
        // pair. Setting both cases means a recycled view does not keep an old highlight.
        if(info.getReason().equals(selectCause)){
            holder.cause_text.setTextColor(mContext.getResources().getColor(R.color.btn_select_text));
            holder.cause_text.setBackground(mContext.getResources().getDrawable(R.drawable.button_solid_select));
        }else{
            holder.cause_text.setTextColor(mContext.getResources().getColor(R.color.btn_text));
            holder.cause_text.setBackground(mContext.getResources().getDrawable(R.drawable.button_solid_grey));
        }
        holder.cause_text.setText(info.getReason());
        // Read back in onClick to report this row's position.
        holder.itemView.setTag(position);
    }

    public void setCauseInfos(List<CauseInfo> causeInfos) {
        this.causeInfos = causeInfos;
        notifyDataSetChanged();
    }

    public List<CauseInfo> getCauseInfos() {
        return causeInfos;
    }

    @Override
    public int getItemCount() {
        return causeInfos.size();
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // The cast expects the Integer tag stored by onBindViewHolder.
            mItemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    class complaintHolder extends RecyclerView.ViewHolder {

        TextView cause_text;

        public complaintHolder(@NonNull View itemView) {
            super(itemView);
            cause_text = itemView.findViewById(R.id.cause_text);
        }
    }
}
