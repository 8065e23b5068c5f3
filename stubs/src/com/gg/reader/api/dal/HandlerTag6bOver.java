/*
 * Stand-in for the gg.reader API's HandlerTag6bOver (serial UHF reader; not served by Maven
 * Central), written from this project's calls: a GClient event handler.
 */
package com.gg.reader.api.dal;

import com.gg.reader.api.protocol.gx.LogBase6bOver;

public interface HandlerTag6bOver {
    void log(String readerName, LogBase6bOver info);
}
