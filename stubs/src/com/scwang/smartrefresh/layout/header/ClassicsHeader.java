/*
 * Replacement for SmartRefreshLayout 1.x's ClassicsHeader (not served by Maven Central), written
 * from this project's calls: the bar SmartRefreshLayout shows at its top while refreshing (the
 * pull itself shows SwipeRefreshLayout's spinner).
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
        // Fixed text, unlike the library's state-driven bar.
        setText("正在刷新...");
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
