/*
 * Holds a single reason string with its getter and setter, nothing more.
 */
package com.android.gfyl.gateway.entity;

/**
 * 投诉建议事由
 */
public class CauseInfo {
    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
