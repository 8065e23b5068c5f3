/*
 * Supplies a list widget with one text row per map, taken from a list given at construction. Each
 * row's text is every value of its map joined with no separator, in the map's own iteration order.
 */
package com.android.gfyl.gateway.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.gfyl.gateway.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DepAdapter extends BaseAdapter {
    private Context mContext;
    List<Map<String, String>> list;

    public DepAdapter(Context mContext, List<Map<String, String>> list) {
        super();
        this.mContext = mContext;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if earlier items are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not used.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_dep, null);
        TextView dep = view.findViewById(R.id.dep);
        Iterator<Map.Entry<String, String>> entries = list.get(position).entrySet().iterator();
        String name = "";
        // For example a map holding the values A and B gives the text AB, and an empty map gives
        // an empty row.
        while (entries.hasNext()) {
            Map.Entry<String, String> next = entries.next();
            name = name + next.getValue().toString();
        }
        dep.setText(name);
        return view;
    }
}
