/*
 * Stand-in for the gg.reader API's MsgBaseSetPower (serial UHF reader; not served by Maven
 * Central), written from this project's calls: sets the antennas' power.
 */
package com.gg.reader.api.protocol.gx;

import java.util.Hashtable;

public class MsgBaseSetPower extends MsgBase {
    private Hashtable<Integer, Integer> dicPower;

    public void setDicPower(Hashtable<Integer, Integer> dicPower) {
        this.dicPower = dicPower;
    }

    @Override
    public String toString() {
        return "MsgBaseSetPower{dicPower=" + dicPower + "}";
    }
}
