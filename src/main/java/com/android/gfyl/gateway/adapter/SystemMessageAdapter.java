/*
 * Lists SystemMessageInfo entries as rows showing title, content and creation time, with a read or
 * unread look chosen by each message's state flag. The Context captured at view creation is used
 * at bind time to load the background drawables. Taps go through the adapter's own onClick, which
 * sends the position stored in the row tag to a RecyclerBaseOnItemClickListener. setList swaps in
 * a new list and redraws all rows.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gfyl.gateway.R;
import com.android.gfyl.gateway.callback.RecyclerBaseOnItemClickListener;
import com.android.gfyl.gateway.entity.SystemMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.systemHolder> implements View.OnClickListener {

    /**
     * Empty by default, so the list starts with zero rows.
     */
    List<SystemMessageInfo> list = new ArrayList<>();
    private Context mContext;
    private RecyclerBaseOnItemClickListener mItemClickListener;

    public void setList(List<SystemMessageInfo> list) {
        // Keeps the caller's list reference, and the line below rebinds every row.
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public systemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved here because onBindViewHolder needs a Context for getResources, and a view is
        // always created before it is bound.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_system_message, parent, false);
        itemView.setOnClickListener(this);
        return new systemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull systemHolder holder, int position) {
        SystemMessageInfo info = list.get(position);

        holder.message_title.setText(info.getTitle());
        holder.message_content.setText(info.getContent());
        holder.message_time.setText(info.getCreateTime());

        // isState true marks a read message, which gets the read background and a hidden hint.
        // False gives the unread background and shows the hint.
        if (info.isState()) {
            holder.img_layout.setBackground(mContext.getResources().getDrawable(R.drawable.read_system_message));
        } else {
            holder.img_layout.setBackground(mContext.getResources().getDrawable(R.drawable.unread_system_message));

        }
        // INVISIBLE rather than GONE keeps the hint's space, so read and unread rows share the
        // same layout.
        holder.chat_unread_hint.setVisibility(info.isState() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    class systemHolder extends RecyclerView.ViewHolder {
        TextView message_title, message_time, message_content;
        RelativeLayout img_layout;
        ImageView chat_unread_hint;

        public systemHolder(@NonNull View itemView) {
            super(itemView);
            message_title = itemView.findViewById(R.id.message_title);
            message_time = itemView.findViewById(R.id.message_time);
            message_content = itemView.findViewById(R.id.message_content);
            chat_unread_hint = itemView.findViewById(R.id.chat_unread_hint);
            img_layout = itemView.findViewById(R.id.img_layout);
        }
    }

    public void setItemClickListener(RecyclerBaseOnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
