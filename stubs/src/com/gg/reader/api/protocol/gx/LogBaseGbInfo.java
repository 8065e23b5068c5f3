/*
 * Stand-in for the gg.reader API's LogBaseGbInfo (serial UHF reader; not served by Maven Central),
 * written from this project's calls: one GB (national standard) tag read.
 */
package com.gg.reader.api.protocol.gx;

public class LogBaseGbInfo {
    private final String epc;

    public LogBaseGbInfo(String epc) {
        this.epc = epc;
    }

    /** 0: read succeeded. */
    public int getResult() {
        return 0;
    }

    public String getEpc() {
        return epc;
    }

    @Override
    public String toString() {
        return "LogBaseGbInfo{epc=" + epc + "}";
    }
}
