/*
 * Base of the stand-in's messages for the gg.reader API's GClient.sendSynMsg (serial UHF reader;
 * not served by Maven Central), written from this project's calls: the reader's return code (0:
 * accepted) and message.
 */
package com.gg.reader.api.protocol.gx;

public abstract class MsgBase {
    private int rtCode = -1;
    private String rtMsg;

    public int getRtCode() {
        return rtCode;
    }

    public String getRtMsg() {
        return rtMsg;
    }

    public void setRtCode(int rtCode) {
        this.rtCode = rtCode;
    }

    public void setRtMsg(String rtMsg) {
        this.rtMsg = rtMsg;
    }
}
