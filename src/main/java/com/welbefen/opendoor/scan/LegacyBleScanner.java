/*
 * Adapts the pre-21 LE scan API to BleScanner. The object registers itself as the LeScanCallback,
 * so stopScan can only end the scan because it passes the same instance that startScan did. Each
 * onLeScan report goes unchanged to the shared callback.
 */
package com.welbefen.opendoor.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scanner for API 18-20, through BluetoothAdapter.startLeScan.
 */
public class LegacyBleScanner extends BleScanner implements BluetoothAdapter.LeScanCallback {

    public LegacyBleScanner(ScanCallback scanCallback, BluetoothAdapter bluetoothAdapter) {
        super(scanCallback, bluetoothAdapter);
    }

    @Override
    public void startScan() {
        bluetoothAdapter.startLeScan(this);
    }

    @Override
    public void stopScan() {
        bluetoothAdapter.stopLeScan(this);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        scanCallback.onDeviceFound(device, rssi, scanRecord);
    }
}
