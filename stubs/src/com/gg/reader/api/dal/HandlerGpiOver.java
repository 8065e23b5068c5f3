/*
 * Stand-in for the gg.reader API's HandlerGpiOver (serial UHF reader; not served by Maven
 * Central), written from this project's calls: a GClient event handler.
 */
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogAppGpiOver;

public interface HandlerGpiOver {
    void log(String readerName, LogAppGpiOver info);
}
