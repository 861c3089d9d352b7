/*
 * Shared constants for the BLE door-unlock code: the two advertised device names, version codes
 * compared against manufacturer data, and a 16-character digit table for turning MAC bytes into
 * text.
 */
package com.welbefen.opendoor;

public class AjbConstants {

    /**
     * Sixteen-character digit alphabet passed to HexUtil.encodeHex in place of ordinary hex digits
     * when UnlockHelper builds a MAC string.
     */
    public static final char[] MAC_STCH = new char[]{'F', '6', '5', '4', '3',
            'A', '9', '8', '7', '2', '1', '0', 'E', 'D', 'C', 'B'};

    public static final String AJB_SSID_DISCARD = "Keyfobdemo";
    public static final String AJB_SSID = "AjbBle";
    public static final int VERSION_GENERAL = 0x01;
    public static final int VERSION_MAC = 0x04;
    public static final int VERSION_PORT = 0x03;
    public static final int VERSION_AJB_GARDEN = 0x02;
    public static final int VERSION_ANYKA = 0xF0;
}
