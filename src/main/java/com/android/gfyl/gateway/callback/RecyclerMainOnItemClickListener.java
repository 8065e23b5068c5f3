/*
 * Two-level counterpart of RecyclerBaseOnItemClickListener, for adapters whose rows sit inside
 * groups.
 */
package com.android.gfyl.gateway.callback;

import android.view.View;

/**
 * 分组列表条目点击回调：所在分组及其中的位置
 */
public interface RecyclerMainOnItemClickListener {

    void onItemClick(View view, int groupPosition, int childPosition);
}
