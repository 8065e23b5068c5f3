/*
 * Replacement for SmartRefreshLayout 1.x (not served by Maven Central), written from this
 * project's calls. The pull to refresh is androidx SwipeRefreshLayout's; load more runs when the
 * content (the one child from XML) has been scrolled to its end, or through autoLoadmore(). The
 * header and footer are bars shown over the content while refreshing / loading.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private View content;
    private View header;
    private View footer;
    private boolean enableLoadmore = true;
    private boolean loading;
    // qualified: SwipeRefreshLayout's own OnRefreshListener shadows an import here
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Load more here runs when the content is scrolled to its bottom and can also scroll
            // up, so content too short to scroll never triggers it this way; the library also
            // loads more when the footer is pulled up.
            if (content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                autoLoadmore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // SwipeRefreshLayout adds its spinner first, so the XML child comes last.
        content = getChildAt(getChildCount() - 1);
    }

    public void setEnableRefresh(boolean enable) {
        setEnabled(enable);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setRefreshHeader(ClassicsHeader header) {
        this.header = addBar(this.header, header);
    }

    public void setRefreshFooter(ClassicsFooter footer) {
        this.footer = addBar(this.footer, footer);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /** Refreshes as a pull would. */
    public void autoRefresh() {
        if (isEnabled() && !isRefreshing()) {
            setRefreshing(true);
            startRefresh();
        }
    }

    /** Loads more as reaching the end of the content does. */
    public void autoLoadmore() {
        if (enableLoadmore && !loading && !isRefreshing() && loadmoreListener != null) {
            loading = true;
            show(footer, true);
            loadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
        show(header, false);
    }

    @Override
    public void finishLoadmore() {
        loading = false;
        show(footer, false);
    }

    private void startRefresh() {
        show(header, true);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private View addBar(View old, View bar) {
        if (old != null) {
            removeView(old);
        }
        // Header and footer are only shown and hidden here, at the top and bottom edges, and never
        // follow the finger as the library's header and footer do.
        bar.setVisibility(GONE);
        addView(bar);
        return bar;
    }

    private static void show(View bar, boolean visible) {
        if (bar != null) {
            bar.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (View bar : new View[]{header, footer}) {
            if (bar != null) {
                bar.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            header.layout(0, 0, getWidth(), header.getMeasuredHeight());
        }
        if (footer != null) {
            footer.layout(0, getHeight() - footer.getMeasuredHeight(), getWidth(), getHeight());
        }
    }
}
