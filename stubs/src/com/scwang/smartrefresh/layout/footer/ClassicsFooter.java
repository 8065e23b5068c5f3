/*
 * Replacement for SmartRefreshLayout 1.x's ClassicsFooter (not served by Maven Central), written
 * from this project's calls: the bar SmartRefreshLayout shows at its bottom while loading more.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {
    public ClassicsFooter(Context context) {
        super(context);
        // Fixed text, unlike the library's state-driven bar.
        setText("正在加载...");
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
