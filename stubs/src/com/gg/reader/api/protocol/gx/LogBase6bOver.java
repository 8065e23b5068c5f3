/*
 * Stand-in for the gg.reader API's LogBase6bOver (serial UHF reader; not served by Maven Central),
 * written from this project's calls: an event without data here.
 */
package com.gg.reader.api.protocol.gx;

public class LogBase6bOver {
}
