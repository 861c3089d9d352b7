/*
 * GATT callback that locates the door unlock channel once a connection is up. A connection
 * triggers service discovery. Discovery runs findChannel, turns on notifications on the notify
 * characteristic, stores the write characteristic and tells the ServicesDiscoveredCallback. Writes
 * and notifications are then forwarded to the DataCallBack. findChannel, enableNotification and
 * CLIENT_CONFIG are static and also used by BleGattClient. The shared field writecharacteristic is
 * null until discovery succeeds, and again after a disconnect or release.
 */
package com.welbefen.opendoor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * GATT callback for AjbUnlockHelper: discovers services once connected, picks the unlock channel,
 * turns on its notifications and publishes the write characteristic; writes and notifications are
 * passed on to the DataCallBack.
 */
public class BleGattCallback extends BluetoothGattCallback {

    /**
     * Called once the write characteristic is stored, which means the link can now take commands.
     */
    public interface ServicesDiscoveredCallback {
        void onGetWritecharacteristic();
    }

    /**
     * Receives raw characteristic writes and notifications, with the objects the GATT stack passed
     * in.
     */
    public interface DataCallBack {
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor (0x2902). Writing it
     * switches notifications on at the device.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Written from GATT callbacks and read by other threads; volatile makes the latest value
     * visible to them.
     */
    public volatile BluetoothGattCharacteristic writecharacteristic;
    private ServicesDiscoveredCallback servicesDiscoveredCallback;
    private DataCallBack dataCallBack;

    public void setServicesDiscoveredCallback(ServicesDiscoveredCallback callback) {
        servicesDiscoveredCallback = callback;
    }

    public void setDataCallBack(DataCallBack callBack) {
        dataCallBack = callBack;
    }

    /** Forgets the characteristic of the closed connection. */
    public void release() {
        writecharacteristic = null;
    }

    /**
     * The unlock channel is the first service holding both a writable and a notifying
     * characteristic; returns {write, notify} or null.
     */
    static BluetoothGattCharacteristic[] findChannel(BluetoothGatt gatt) {
        // Services are checked in the order getServices returns them, and the first match wins.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic write = null;
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int p = c.getProperties();
                // Within a service, the first writable characteristic (with or without response)
                // and the first notifying one are kept. A single characteristic with both WRITE
                // and NOTIFY fills both slots.
                if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    write = c;
                }
                if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = c;
                }
            }
            // A service with only one of the two kinds is skipped.
            if (write != null && notify != null) {
                return new BluetoothGattCharacteristic[]{write, notify};
            }
        }
        return null;
    }

    /**
     * Turns notifications on locally and, when the characteristic has a client configuration
     * descriptor, on the device too.
     *
     * @return false when it could not be started
     */
    static boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        // This call only enables delivery on the phone. The device sends notifications only after
        // its descriptor is written.
        if (!gatt.setCharacteristicNotification(c, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            return true;
        }
        // ENABLE_NOTIFICATION_VALUE is the standard {0x01, 0x00} value.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The return value only says whether the descriptor write was started. Its result comes
        // later through onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtil.i("BleGattCallback", "state " + newState + " status " + status);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The discovery result arrives in onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Other states, such as connecting or disconnecting, change nothing.
            writecharacteristic = null;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // After a failed discovery, no characteristic is stored and no callback is made.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        BluetoothGattCharacteristic[] channel = findChannel(gatt);
        if (channel == null) {
            LogUtil.e("BleGattCallback", "unlock characteristic not found");
            return;
        }
        enableNotification(gatt, channel[1]);
        // The characteristic is stored before the callback runs, so the callback always finds it
        // set.
        writecharacteristic = channel[0];
        if (servicesDiscoveredCallback != null) {
            servicesDiscoveredCallback.onGetWritecharacteristic();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // With no DataCallBack set, write results and notifications are dropped.
        if (dataCallBack != null) {
            dataCallBack.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (dataCallBack != null) {
            dataCallBack.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
