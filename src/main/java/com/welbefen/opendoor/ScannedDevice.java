/*
 * Pairs a scanned BluetoothDevice with its parsed advertisement and derives text codes from the
 * advertisement's manufacturer data. Equality and hashing use only the BluetoothDevice, so a
 * HashSet keeps one entry per device whatever its record holds. The host code and building code
 * are computed on first request and then cached, so later changes to the record are not reflected.
 */
package com.welbefen.opendoor;

import android.bluetooth.BluetoothDevice;

public class ScannedDevice {
    private ScanRecordData scanRecord;
    private BluetoothDevice device;

    /**
     * Null until getBuildingCode finds at least 5 manufacturer bytes; once set, even to "", it is
     * returned unchanged.
     */
    private String buildingCodeCache = null;

    public ScannedDevice(BluetoothDevice device, ScanRecordData scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public ScannedDevice(BluetoothDevice device, byte[] byteData) {
        this.device = device;
        // parseByte may yield null, which is why every getter checks scanRecord before use.
        this.scanRecord = ScanRecordData.parseByte(byteData);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ScannedDevice) {
            return device.equals(((ScannedDevice) o).getDevice());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    /**
     * @return the scanRecord
     */
    public ScanRecordData getScanRecord() {
        return scanRecord;
    }

    /**
     * @return the device
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Cache for getHostCode; stays null while the manufacturer data is missing or not exactly 5
     * bytes, so those cases are re-checked on each call.
     */
    private String hostCodeCache = null;

    /**
     * @return the host code as a hex string, or null if the manufacturer data is not 5 bytes long
     */
    public String getHostCode() {
        if (this.hostCodeCache != null) {
            return this.hostCodeCache;
        }
        if (this.scanRecord == null || this.scanRecord.manufacturerData == null) {
            return null;
        }
        byte[] btMan = this.scanRecord.manufacturerData;
        if (btMan.length != 5) {
            return null;
        }
        // The + binds tighter than |, so bytes 0x0A,0x3F give 0x0A3F | 0xFF0000 = 0xFF0A3F,
        // "ff0a3f", and substring(2) keeps "0a3f": always four lowercase digits with leading zeros
        // kept.
        hostCodeCache = Integer.toHexString(
                ((btMan[0] & 0xff) << 8) + (btMan[1] & 0xff) | 0x00FF0000)
                .substring(2);
        // A flag byte of 0xBB in position 4 puts "BB" in front of the bytes 0-1 digits.
        if (btMan[4] == (byte) 0xBB) {
            hostCodeCache = "BB" + hostCodeCache;
        }
        // Byte 3 is padded the same way to two digits, so {0x0A,0x3F,x,0x05,0xBB} gives
        // "BB0a3f05"; byte 2 is not used.
        hostCodeCache = hostCodeCache
                + Integer.toHexString(((btMan[3] & 0xff) | 0x0000FF00)).substring(2);
        return hostCodeCache;
    }

    /**
     * @return the gateSite
     */
    public int getGateSite() {
        return 0;
    }

    /**
     * @return the buildingCode
     */
    public String getBuildingCode() {
        if (buildingCodeCache != null) {
            return buildingCodeCache;
        }
        byte[] btMan = this.scanRecord == null ? null : this.scanRecord.manufacturerData;
        // Short or missing data returns "" without filling the cache, so a later call checks
        // again.
        if (btMan == null || btMan.length < 5) {
            return "";
        }
        // Flag byte 0 gives bytes 0-1 as four lowercase hex digits, the same padding trick as
        // getHostCode; flag 0xBB gives "BB" and any other flag gives "".
        if (btMan[4] == 0) {
            buildingCodeCache = Integer
                    .toHexString(
                            ((btMan[0] & 0xff) << 8) + (btMan[1] & 0xff)
                                    | 0x00FF0000).substring(2);
        } else if (btMan[4] == (byte) 0xBB) {
            buildingCodeCache = "BB";
        } else {
            buildingCodeCache = "";
        }
        return buildingCodeCache;
    }

    /**
     * @return the manufacturer data
     */
    public byte[] getManufacturer() {
        return scanRecord == null ? null : scanRecord.manufacturerData;
    }
}
