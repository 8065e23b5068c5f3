/*
 * Replacement for SmartRefreshLayout 1.x's RefreshLayout (not served by Maven Central), written
 * from this project's calls: the layout handed to the refresh and load-more listeners.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * Only two of the library interface's many methods.
 */
public interface RefreshLayout {
    void finishRefresh();

    void finishLoadmore();
}
