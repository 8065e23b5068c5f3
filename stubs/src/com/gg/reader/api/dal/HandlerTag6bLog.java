/*
 * Stand-in for the gg.reader API's HandlerTag6bLog (serial UHF reader; not served by Maven
 * Central), written from this project's calls: a GClient event handler.
 */
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBase6bInfo;

public interface HandlerTag6bLog {
    void log(String readerName, LogBase6bInfo info);
}
