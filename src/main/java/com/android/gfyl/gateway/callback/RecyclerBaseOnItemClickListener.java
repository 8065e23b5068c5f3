/*
 * Callback that a list adapter calls with the tapped row's view and position.
 */
package com.android.gfyl.gateway.callback;

import android.view.View;

/**
 * 列表条目点击回调
 */
public interface RecyclerBaseOnItemClickListener {

    void onItemClick(View view, int position);
}
