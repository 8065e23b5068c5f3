/*
 * Stand-in for the gg.reader API's LogBase6bInfo (serial UHF reader; not served by Maven Central),
 * written from this project's calls: one ISO18000-6B tag read.
 */
package com.gg.reader.api.protocol.gx;

public class LogBase6bInfo {
    private final String tid;

    public LogBase6bInfo(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    @Override
    public String toString() {
        return "LogBase6bInfo{tid=" + tid + "}";
    }
}
