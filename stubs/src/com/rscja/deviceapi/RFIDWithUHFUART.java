/*
 * Stand-in for the rscja device API's RFIDWithUHFUART (the handheld's UHF reader; not served by
 * Maven Central), written from this project's calls. Its tags come from TAGS, which a run or test
 * fills with EPCs; present false makes init fail as on a device without the module.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RFIDWithUHFUART {
    public static final Queue<String> TAGS = new ConcurrentLinkedQueue<>();
    public static volatile boolean present = true;

    private static RFIDWithUHFUART instance;
    private volatile boolean opened;
    private volatile boolean working;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFUART();
        }
        return instance;
    }

    public boolean init() {
        opened = present;
        return opened;
    }

    public boolean free() {
        working = false;
        opened = false;
        return true;
    }

    /** The module takes 1 to 30 (dBm). */
    public boolean setPower(int power) {
        return opened && power >= 1 && power <= 30;
    }

    public boolean isWorking() {
        return working;
    }

    public boolean startInventoryTag() {
        if (!opened || working) {
            return false;
        }
        working = true;
        return true;
    }

    public boolean stopInventory() {
        if (!opened) {
            return false;
        }
        working = false;
        return true;
    }

    /** The next tag read, or null when none has come (after a short wait, as the module's buffer). */
    public UHFTAGInfo readTagFromBuffer() {
        String epc = working ? TAGS.poll() : null;
        if (epc == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
        return new UHFTAGInfo(epc);
    }
}
