/*
 * Stand-in for the gg.reader API's HksPower (serial UHF reader; not served by Maven Central),
 * written from this project's calls: switches the reader module's power; there is none to switch
 * here.
 */
package com.gg.reader.api.utils;

public class HksPower {
    public static void uhf_power(int on) {
    }
}
