/*
 * Replacement for banner 1.x's OnBannerListener (not served by Maven Central), written from this
 * project's calls: a tap on a banner page.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
