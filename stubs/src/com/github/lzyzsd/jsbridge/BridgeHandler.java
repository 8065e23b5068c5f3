/*
 * Replacement for jsbridge's BridgeHandler (not served by Maven Central), written from this
 * project's calls: a native handler the page calls by name.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
