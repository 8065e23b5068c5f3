/*
 * Stand-in for the gg.reader API's HandlerTagGbLog (serial UHF reader; not served by Maven
 * Central), written from this project's calls: a GClient event handler.
 */
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBaseGbInfo;

public interface HandlerTagGbLog {
    void log(String readerName, LogBaseGbInfo info);
}
