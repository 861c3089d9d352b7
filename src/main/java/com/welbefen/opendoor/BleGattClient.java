/*
 * Drives one GATT connection and reports its progress to a Callback as small integer codes.
 * connectGatt starts the link, and the private gattCallback discovers services and runs
 * BleGattCallback.findChannel. Once both characteristics are stored it reports state 3. The caller
 * then calls setNotification, and state 2 follows, either immediately or after the device
 * confirms. sendData writes to the write characteristic, with results arriving through onDataSent
 * and device replies through onDataRev. close releases the BluetoothGatt and forgets both
 * characteristics.
 */
package com.welbefen.opendoor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * One GATT connection to a door controller, as UnlockHelper drives it. States reported: 1 link
 * lost, 3 services found (notifications may be turned on), 2 notifications on (ready to send).
 * Write results: 10 written (value echoed), 11 failed, 12 congested, 13 invalid length.
 */
public class BleGattClient {

    public interface Callback {
        void onStateChange(int state);

        void onDataSent(byte[] values, int status);

        void onDataRev(byte[] values);
    }

    /**
     * Every state, write result and received value goes to this one callback, which is fixed at
     * construction.
     */
    private final Callback callback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Only this GATT callback is passed to connectGatt.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // State 1 is reported on every disconnect. The stored characteristics remain until
                // close.
                callback.onStateChange(1);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A failed discovery is handled the same way as a device without the channel: it is
            // logged and no state is reported.
            BluetoothGattCharacteristic[] channel = status == BluetoothGatt.GATT_SUCCESS
                    ? BleGattCallback.findChannel(g) : null;
            if (channel == null) {
                LogUtil.e("BleGattClient", "unlock characteristic not found");
                return;
            }
            writeCharacteristic = channel[0];
            notifyCharacteristic = channel[1];
            // State 3 is reported only after both characteristics are stored, so setNotification
            // can then go ahead.
            callback.onStateChange(3);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Only a successful write of the configuration descriptor counts. enableNotification,
            // called from setNotification, starts that write.
            if (status == BluetoothGatt.GATT_SUCCESS
                    && BleGattCallback.CLIENT_CONFIG.equals(descriptor.getUuid())) {
                callback.onStateChange(2);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            int result;
            // For example, GATT_CONNECTION_CONGESTED gives 12, and any status not listed, such as
            // GATT_WRITE_NOT_PERMITTED, gives 11.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                result = 10;
            } else if (status == BluetoothGatt.GATT_CONNECTION_CONGESTED) {
                result = 12;
            } else if (status == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
                result = 13;
            } else {
                result = 11;
            }
            // The value reported is the characteristic's current value, which is normally the
            // bytes set in sendData.
            callback.onDataSent(c.getValue(), result);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            callback.onDataRev(c.getValue());
        }
    };

    public BleGattClient(Callback callback) {
        this.callback = callback;
    }

    public void connectGatt(Context context, BluetoothDevice device) {
        // autoConnect is false, so a single direct connection attempt is made to this device.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /** Turns on the result notifications; ready (state 2) follows once the device confirms. */
    public boolean setNotification() {
        // Returns false before state 3, or after close.
        if (gatt == null || notifyCharacteristic == null) {
            return false;
        }
        // Without the configuration descriptor no confirmation will ever come, so state 2 is
        // reported at once after local enabling.
        if (notifyCharacteristic.getDescriptor(BleGattCallback.CLIENT_CONFIG) == null) {
            if (!gatt.setCharacteristicNotification(notifyCharacteristic, true)) {
                return false;
            }
            callback.onStateChange(2);
            return true;
        }
        // With the descriptor present, state 2 waits for onDescriptorWrite. A false result means
        // the write could not be started.
        return BleGattCallback.enableNotification(gatt, notifyCharacteristic);
    }

    public boolean sendData(byte[] data) {
        // Returns false until services are found, and again after close.
        if (gatt == null || writeCharacteristic == null) {
            return false;
        }
        writeCharacteristic.setValue(data);
        // The return value only says whether the write was queued. Its result arrives later
        // through onDataSent.
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    public void disconnect() {
        if (gatt != null) {
            // disconnect keeps the BluetoothGatt object, and state 1 follows through the callback.
            // Only close releases it.
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            // Once closed, this BluetoothGatt delivers no more callbacks. A new connectGatt is
            // needed to talk to the device again.
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        notifyCharacteristic = null;
    }

    /** Drops the system's cached service table of the device (hidden BluetoothGatt.refresh). */
    public void refreshGattCache() {
        if (gatt == null) {
            return;
        }
        try {
            // The method is looked up by reflection on every call. If it is missing or cannot be
            // called, the exception is logged and the cache stays as it was.
            gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            LogUtil.w("BleGattClient", "refresh gatt cache failed: " + e);
        }
    }
}
