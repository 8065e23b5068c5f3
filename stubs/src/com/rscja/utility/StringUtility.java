/*
 * Stand-in for the handheld vendor's com.rscja.utility.StringUtility (device SDK, not served):
 * only the two fields this project reads, the debug switch and the log tag prefix.
 */
package com.rscja.utility;

public class StringUtility {
    /** debug logging on or off */
    public static boolean a = false;
    /** log tag prefix */
    public static String b = "DeviceAPI_";
}
