/*
 * Lays out RecyclerView items in rows from left to right, starting a new row when the next item
 * would pass the right padding, and scrolls the whole block vertically. onLayoutChildren places
 * every item and records totalHeight. scrollVerticallyBy limits each scroll against that height
 * and shifts the attached children. verticalScrollOffset is shared by the two methods, so a
 * relayout keeps the current scroll position.
 */
package com.android.gfyl.gateway.manage;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动换行：条目从左到右排，一行放不下时换到下一行
 */
public class AutoLineFeedLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Pixels the content is scrolled up; both methods clamp it to between 0 and max(0, totalHeight
     * - view height).
     */
    private int verticalScrollOffset = 0;
    /**
     * Height of all rows plus top and bottom padding, set by the last layout pass.
     */
    private int totalHeight = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All attached views are scrapped and every item is added again, so each pass lays out the
        // whole list, not only the visible part.
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            // Wraps only when the row already holds an item, so an item wider than the row still
            // sits alone at the start of a row; e.g. right edge 300 and widths 120, 120, 120: the
            // third would reach 360, so it starts the next row at left 0.
            if (left + width > right && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            // Positions are content coordinates minus the scroll offset in effect before this
            // pass.
            layoutDecoratedWithMargins(view, left, top - verticalScrollOffset, left + width, top + height - verticalScrollOffset);
            left += width;
            lineHeight = Math.max(lineHeight, height);
        }
        totalHeight = top + lineHeight + getPaddingBottom();
        // 条目变少后，滚动位置不能超过底部
        int offset = Math.max(0, Math.min(verticalScrollOffset, totalHeight - getHeight()));
        // Moves the children by the amount the offset shrank; e.g. offset 500 with content now 300
        // px taller than the view moves them down 200 px and stores 300.
        offsetChildrenVertical(verticalScrollOffset - offset);
        verticalScrollOffset = offset;
    }

    @Override
    public boolean canScrollVertically() {
        // Returned even when the content fits; scrollVerticallyBy then clamps travel to 0.
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The returned travel is the distance actually scrolled, and a value smaller than dy
        // signals the edge; e.g. offset 100, limit 300, dy 250 gives travel 200.
        int travel = dy;
        if (verticalScrollOffset + dy < 0) {
            travel = -verticalScrollOffset;
        } else if (verticalScrollOffset + dy > totalHeight - getHeight()) {
            // max(0, …) pins the offset at 0 when the content is shorter than the view.
            travel = Math.max(0, totalHeight - getHeight()) - verticalScrollOffset;
        }
        verticalScrollOffset += travel;
        offsetChildrenVertical(-travel);
        return travel;
    }
}
