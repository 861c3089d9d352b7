/*
 * Subclasses scan through the adapter held here and hand each advertisement they receive to the
 * ScanCallback fixed at construction; both fields are final, so a scanner cannot be re-pointed
 * later.
 */
package com.welbefen.opendoor.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scans for BLE advertisements and reports each one with its raw scan record.
 */
public abstract class BleScanner {

    public interface ScanCallback {
        /**
         * scanRecord can be null, since LollipopBleScanner passes null when a result carries no
         * record.
         */
        void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    protected final ScanCallback scanCallback;
    protected final BluetoothAdapter bluetoothAdapter;

    protected BleScanner(ScanCallback scanCallback, BluetoothAdapter bluetoothAdapter) {
        this.scanCallback = scanCallback;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    public abstract void startScan();

    public abstract void stopScan();
}
