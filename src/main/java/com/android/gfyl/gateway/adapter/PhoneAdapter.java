/*
 * Displays a growing list of image file names as thumbnails, each with a delete icon. Pictures are
 * loaded with GlideLoadUtil from a base folder taken from SpfManager. setPath appends a name and
 * redraws. The delete icon removes its entry and then reports the removed index to the
 * RecyclerBaseOnItemClickListener. Whole rows get no click handler; only the delete icon has one.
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

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.phoneHolder> {
    Context mContext;
    /**
     * Holds file names relative to the app image folder, in the order they were added; duplicates
     * are kept.
     */
    List<String> paths = new ArrayList<>();
    private RecyclerBaseOnItemClickListener mItemClickListener;

    @NonNull
    @NotNull
    @Override
    public phoneHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phone_item, parent, false);
        return new phoneHolder(itemView);
    }

    public void setPath(String path) {
        paths.add(path);
        notifyDataSetChanged();
    }

    public List<String> getPaths() {
        return paths;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull phoneHolder holder, int position) {
        // For a stored name such as photo.jpg, the loaded file is the image folder path plus
        // /photo.jpg.
        String file_path = SpfManager.getSpfManager().getImgPathApp() + "/" + paths.get(position);
        GlideLoadUtil.loadCommonImage(mContext, holder.phone, file_path);
        // A new listener is set on each bind and captures that bind's position.
        // notifyDataSetChanged after a removal rebinds every row, so each icon picks up its
        // updated index.
        holder.delect_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paths.remove(position);
                notifyDataSetChanged();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class phoneHolder extends RecyclerView.ViewHolder {

        ImageView delect_phone;
        ImageView phone;

        public phoneHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            delect_phone = itemView.findViewById(R.id.delect_phone);
            phone = itemView.findViewById(R.id.phone);
        }
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
