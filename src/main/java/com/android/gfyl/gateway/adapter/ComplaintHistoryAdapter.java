/*
 * Lists past complaints, each row showing a formatted title, the time, the content, the user name
 * and phone, plus a nested flowing list of attached images. A row's image field is a
 * comma-separated string. It is split into paths and handed to that row's own
 * ComplaintPhoneAdapter, which loads each image. setComplaintInfos replaces the whole list and
 * redraws all rows.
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
import com.android.gfyl.gateway.entity.ComplaintInfo;
import com.android.gfyl.gateway.manage.AutoLineFeedLayoutManager;
import com.android.gfyl.gateway.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ComplaintHistoryAdapter extends RecyclerView.Adapter<ComplaintHistoryAdapter.complaintHistoryHolder> {
    List<ComplaintInfo> complaintInfos = new ArrayList<>();
    Context mContext;

    @NonNull
    @NotNull
    @Override
    public complaintHistoryHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Needed by onBindViewHolder to read the string resources.
        mContext = parent.getContext();
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_complaint_history_item, parent, false);
        return new complaintHistoryHolder(inflate);
    }

    public void setComplaintInfos(List<ComplaintInfo> complaintInfos) {
        this.complaintInfos = complaintInfos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull complaintHistoryHolder holder, int position) {
        ComplaintInfo info = complaintInfos.get(position);
        // The title resource is a format string that takes the type first, then the reason.
        String title = String.format(mContext.getResources().getString(R.string.string_complaint_title), info.getType(), info.getReason());
        holder.title.setText(title);
        holder.time.setText(info.getCreateTime());
        holder.content.setText(info.getContent());
        // For example an image field of a.jpg,b.jpg becomes two paths and two thumbnails. A field
        // that CommonUtils.isNull accepts gives null instead, which the inner adapter counts as
        // zero items, so images left from a recycled row are cleared.
        String[] path = CommonUtils.isNull(info.getImgUrl()) ? null : info.getImgUrl().split(",");
        holder.adapter.setPaths(path);
        String name = String.format(mContext.getResources().getString(R.string.string_user_name), info.getUserName());
        holder.name.setText(name);
        String phone = String.format(mContext.getResources().getString(R.string.string_phone), info.getUserPhone());
        holder.phone.setText(phone);
    }

    @Override
    public int getItemCount() {
        return complaintInfos.size();
    }

    class complaintHistoryHolder extends RecyclerView.ViewHolder {

        RecyclerView phone_list_rv;
        TextView title, time, content, name, phone;

        ComplaintPhoneAdapter adapter;

        public complaintHistoryHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            phone_list_rv = itemView.findViewById(R.id.phone_list_rv);
            // Each holder builds its inner list and adapter once; each bind only refills the
            // paths.
            AutoLineFeedLayoutManager autoLineFeedLayoutManager = new AutoLineFeedLayoutManager();
            // Auto-measure lets the inner list take the height of its wrapped content inside the
            // outer row.
            autoLineFeedLayoutManager.setAutoMeasureEnabled(true);
            phone_list_rv.setLayoutManager(autoLineFeedLayoutManager);
            // Keeps the inner list from taking scroll gestures, so the outer list scrolls as one.
            phone_list_rv.setNestedScrollingEnabled(false);
            adapter = new ComplaintPhoneAdapter();
            phone_list_rv.setAdapter(adapter);

            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            content = itemView.findViewById(R.id.content);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
        }
    }
}
