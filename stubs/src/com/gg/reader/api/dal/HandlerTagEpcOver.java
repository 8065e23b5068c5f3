/*
 * Stand-in for the gg.reader API's HandlerTagEpcOver (serial UHF reader; not served by Maven
 * Central), written from this project's calls: a GClient event handler.
 */
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBaseEpcOver;

public interface HandlerTagEpcOver {
    void log(String readerName, LogBaseEpcOver info);
}
