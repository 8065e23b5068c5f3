/*
 * Shows a grid of app tiles, each with a name and an icon, for one group of a larger list.
 * setListInfos decides how many tiles show: either all of them, or at most nine, with the ninth
 * turned into a more tile. Each tile's position is stored as its view tag. A tap reports the group
 * position given in setItemClickListener together with that tile position.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.callback.RecyclerMainOnItemClickListener;
import com.android.gfyl.gateway.entity.HomeInfo;
import com.android.gfyl.gateway.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DevopsAdapter extends RecyclerView.Adapter<DevopsAdapter.listHolder> implements View.OnClickListener {
    List<HomeInfo.ListInfo> listInfos = new ArrayList<>();
    private RecyclerMainOnItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Count reported to the RecyclerView; it is smaller than listInfos when the list is capped.
     */
    private int dataSize = 0;
    boolean show_all = false;
    /**
     * Index of this grid within the outer list, passed back with every click.
     */
    int parentPosition = 0;

    @NonNull
    @Override
    public listHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_devops_item, parent, false);
        inflate.setOnClickListener(this);
        return new listHolder(inflate);
    }

    public void setListInfos(List<HomeInfo.ListInfo> listInfos, boolean show_all) {
        this.show_all = show_all;
        this.listInfos = listInfos;
        if (show_all) {
            dataSize = listInfos.size();
        } else {
            // For example 12 items with show_all false give 9 tiles, and 5 items give 5.
            if (listInfos.size() >= 9) {
                dataSize = 9;
            } else {
                dataSize = listInfos.size();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull listHolder holder, int position) {
        HomeInfo.ListInfo info = listInfos.get(position);
        // Only when the list is capped, the ninth tile (position 8) shows the fixed label and the
        // more drawable instead of its app. With exactly nine items this hides the ninth app. Taps
        // on this tile still report position 8.
        if (position + 1 == 9 && show_all == false) {
            holder.title.setText("更多");
            holder.imageView.setImageResource(R.drawable.more);
        } else {
            holder.title.setText(info.getAppName());
            // Three fixed app names use bundled icons; every other app's icon is the bitmap
            // CommonUtils.decodeImg returns for its appAvatar value.
            if (info.getAppName().equals("消息中心")) {
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.system_ico));
            } else if (info.getAppName().equals("投诉建议")) {
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.complaint_app));
            } else if (info.getAppName().equals("问卷")) {
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.questionnaires));
            } else {
                holder.imageView.setImageBitmap(CommonUtils.decodeImg(info.getAppAvatar()));
            }
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return dataSize;
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // The cast expects the Integer tag stored by onBindViewHolder.
            mItemClickListener.onItemClick(view, parentPosition, (Integer) view.getTag());
        }
    }

    /**
     * Sets the listener and the group index together; every later click reports the group index
     * given here.
     */
    public void setItemClickListener(int parentPosition, RecyclerMainOnItemClickListener mItemClickListener) {
        this.parentPosition = parentPosition;
        this.mItemClickListener = mItemClickListener;
    }

    class listHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;

        public listHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.title_img);
            title = itemView.findViewById(R.id.title_name);
        }
    }

}
