/*
 * Shows a row of images from an array of relative paths. Each path is joined to the image base
 * path from SpfManager and loaded through GlideLoadUtil. setPaths replaces the array and redraws
 * all items, and a null array gives an empty list. The delete button in the item layout is hidden
 * in every holder.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.utils.GlideLoadUtil;
import com.android.gfyl.library.utils.SpfManager;

import org.jetbrains.annotations.NotNull;

public class ComplaintPhoneAdapter extends RecyclerView.Adapter<ComplaintPhoneAdapter.phoneHolder> {
    Context mContext;
    private RecyclerBaseOnItemClickListener mItemClickListener;
    /**
     * Relative image paths; null is allowed and counts as no items.
     */
    String[] paths;

    @NonNull
    @NotNull
    @Override
    public phoneHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phone_item, parent, false);
        return new phoneHolder(inflate);
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    public String[] getPaths() {
        return paths;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull phoneHolder holder, int position) {
        // For example a path x.jpg loads the base path, then a slash, then x.jpg.
        String url = SpfManager.getSpfManager().getImgPathApp() + "/" + paths[position];
        GlideLoadUtil.loadCommonImage(mContext, holder.phone, url);
    }

    @Override
    public int getItemCount() {
        if(paths==null){
            return 0;
        }else{
            return paths.length;
        }
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    class phoneHolder extends RecyclerView.ViewHolder {

        ImageView phone, delect_phone;

        public phoneHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            delect_phone = itemView.findViewById(R.id.delect_phone);
            // Hidden as soon as the holder is built, so no item offers removal.
            delect_phone.setVisibility(View.GONE);
            phone = itemView.findViewById(R.id.phone);
        }
    }
}
