/*
 * Stand-in for the gg.reader API's MsgBaseInventory6b (serial UHF reader; not served by Maven
 * Central), written from this project's calls: starts an ISO18000-6B inventory.
 */
package com.gg.reader.api.protocol.gx;

public class MsgBaseInventory6b extends MsgBase {
    private long antennaEnable;
    private int inventoryMode;
    private int area;

    public void setAntennaEnable(long antennaEnable) {
        this.antennaEnable = antennaEnable;
    }

    public void setInventoryMode(int inventoryMode) {
        this.inventoryMode = inventoryMode;
    }

    public void setArea(int area) {
        this.area = area;
    }
}
