/*
 * Replacement for jsbridge's CallBackFunction (not served by Maven Central), written from this
 * project's calls: the answer to a bridge message.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
