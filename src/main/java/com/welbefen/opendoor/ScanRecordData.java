package com.welbefen.opendoor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The parts of a BLE advertisement this library reads: the local name (AD type 0x08/0x09) and the
 * manufacturer specific data (AD type 0xFF, the whole payload after the type byte).
 */
public class ScanRecordData {
    public String localName;
    public byte[] manufacturerData;

    /**
     * Walks the [length][type][payload] structures; a zero length ends the data.
     *
     * @return null when the record is null
     */
    public static ScanRecordData parseByte(byte[] record) {
        if (record == null) {
            return null;
        }
        ScanRecordData data = new ScanRecordData();
        int pos = 0;
        while (pos < record.length) {
            int length = record[pos] & 0xFF;
            // A zero length, or a structure that runs past the array, stops parsing; fields
            // already read are kept.
            if (length == 0 || pos + 1 + length > record.length) {
                break;
            }
            int type = record[pos + 1] & 0xFF;
            int start = pos + 2;
            // The length byte counts the type byte too. For 03 FF AA BB, start is 2 and end is 4
            // (exclusive), so the payload is AA BB.
            int end = pos + 1 + length;
            if (type == 0x08 || type == 0x09) {
                // A complete name (0x09) always wins, while a shortened one (0x08) is used only
                // when no name is set yet.
                if (type == 0x09 || data.localName == null) {
                    data.localName = new String(record, start, end - start, StandardCharsets.UTF_8);
                }
            } else if (type == 0xFF) {
                // A later 0xFF structure replaces an earlier one.
                data.manufacturerData = Arrays.copyOfRange(record, start, end);
            }
            pos = end;
        }
        return data;
    }
}
