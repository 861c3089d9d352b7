/*
 * Scans through the adapter's BluetoothLeScanner with no filters. Each ScanResult becomes the
 * device, RSSI and raw record bytes that BleScanner's callback expects. Both start and stop fetch
 * the LE scanner afresh and do nothing while it is unavailable.
 */
package com.welbefen.opendoor.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

/**
 * Scanner for API 21 and later, through BluetoothLeScanner in low-latency mode.
 */
public class LollipopBleScanner extends BleScanner {

    /**
     * Held in one final field so that stopScan unregisters the very object that startScan
     * registered.
     */
    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record is still forwarded, with a null byte array, rather
            // than being skipped.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            scanCallback.onDeviceFound(result.getDevice(), result.getRssi(), record);
        }
    };

    public LollipopBleScanner(ScanCallback scanCallback, BluetoothAdapter bluetoothAdapter) {
        super(scanCallback, bluetoothAdapter);
    }

    @Override
    public void startScan() {
        // The LE scanner is null while Bluetooth is off.
        BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner != null) {
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // The null filter list lets every advertisement through.
            leScanner.startScan(null, settings, leCallback);
        }
    }

    @Override
    public void stopScan() {
        BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (leScanner != null) {
            leScanner.stopScan(leCallback);
        }
    }
}
