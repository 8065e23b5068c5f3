/*
 * Stand-in for the gg.reader API's HandlerGpiStart (serial UHF reader; not served by Maven
 * Central), written from this project's calls: a GClient event handler.
 */
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogAppGpiStart;

public interface HandlerGpiStart {
    void log(String readerName, LogAppGpiStart info);
}
