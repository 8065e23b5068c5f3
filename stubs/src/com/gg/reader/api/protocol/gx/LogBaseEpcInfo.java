/*
 * Stand-in for the gg.reader API's LogBaseEpcInfo (serial UHF reader; not served by Maven
 * Central), written from this project's calls: one ISO18000-6C tag read.
 */
package com.gg.reader.api.protocol.gx;

public class LogBaseEpcInfo {
    private final String epc;

    public LogBaseEpcInfo(String epc) {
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
        return "LogBaseEpcInfo{epc=" + epc + "}";
    }
}
