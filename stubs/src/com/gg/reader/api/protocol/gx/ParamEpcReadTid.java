/*
 * Stand-in for the gg.reader API's ParamEpcReadTid (serial UHF reader; not served by Maven
 * Central), written from this project's calls: the TID read asked along with each EPC.
 */
package com.gg.reader.api.protocol.gx;

public class ParamEpcReadTid {
    private int mode;
    private int len;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
