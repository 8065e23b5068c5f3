/*
 * Stand-in for the rscja device API's UHFTAGInfo (not served by Maven Central), written from this
 * project's calls: one tag read by the handheld's UHF reader.
 */
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc;

    public UHFTAGInfo(String epc) {
        this.epc = epc;
    }

    public String getEPC() {
        return epc;
    }
}
