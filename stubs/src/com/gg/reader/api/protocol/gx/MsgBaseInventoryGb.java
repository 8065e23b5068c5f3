/*
 * Stand-in for the gg.reader API's MsgBaseInventoryGb (serial UHF reader; not served by Maven
 * Central), written from this project's calls: starts an GB inventory.
 */
package com.gg.reader.api.protocol.gx;

public class MsgBaseInventoryGb extends MsgBase {
    private long antennaEnable;
    private int inventoryMode;
    private ParamEpcReadTid readTid;

    public void setAntennaEnable(long antennaEnable) {
        this.antennaEnable = antennaEnable;
    }

    public void setInventoryMode(int inventoryMode) {
        this.inventoryMode = inventoryMode;
    }

    public void setReadTid(ParamEpcReadTid readTid) {
        this.readTid = readTid;
    }
}
