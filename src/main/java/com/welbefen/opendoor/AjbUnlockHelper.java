/*
 * Unlocks a door over Bluetooth LE by scanning for an advertiser whose name matches one of two
 * configured names, connecting GATT to it on a worker thread, and writing each unlock code to the
 * write characteristic that BleGattCallback finds. The door's reply comes back as a notification
 * and is reported through OnUnlockListener. A main-looper handler handles scan start, the overall
 * timeout, result dispatch and auto close. The worker thread, scan callback and GATT callbacks
 * share targetDevice, unlocking, codes and sendIndex. init must run before startBleScan or unLock,
 * and release undoes it; downloaded codes are cached comma-joined in shared preferences for the
 * no-argument unLock.
 */
package com.welbefen.opendoor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.welbefen.opendoor.bean.LoadUnlockCodeRsp;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 用于蓝牙开门
 */
public class AjbUnlockHelper implements BluetoothAdapter.LeScanCallback, BleGattCallback.ServicesDiscoveredCallback, BleGattCallback.DataCallBack {
    public static final String CODE_KEY = "CODELIST";
    public static final String SPNAME = "SHAKEKEY";
    public static String DEVICENAME = "Keyfobdemo";

    public static String DEVICENAME2 = "AjbBle";

    public static final int START_LESCAN = 1;
    public static final int CLOSE_BLUETOOTH = 2;
    public static final int UNLOCK_TIMEOUT = 3;
    public static final int SEND_RESULT = 4;

    private OnUnlockListener unlockListener;
    /**
     * Set by unLock and cleared by a reply, the timeout, release or finishUnlock; while set,
     * unLock refuses a second attempt, and the worker loops and write retries poll it across
     * threads, hence volatile.
     */
    private volatile boolean unlocking = false;

    private BluetoothGatt bluetoothGatt;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Written by onLeScan and read by the worker thread; only finishUnlock clears it, so a later
     * unLock reuses the last matched device.
     */
    private volatile BluetoothDevice targetDevice;
    private BluetoothStateReceiver stateReceiver;
    private UnlockThread unlockThread;
    private UnlockHandler handler;
    private Context context;
    private boolean initialized = false;
    /**
     * Third byte of the door's reply, stored by the GATT callback and read by the SEND_RESULT case
     * on the main thread.
     */
    int resultCode;

    /**
     * Snapshot of the adapter state taken in init and never updated afterwards; closeBluetooth
     * uses it to turn the adapter off only if it was off at init.
     */
    private boolean adapterEnabled;

    private BleGattCallback gattCallback;

    private boolean autoCloseBle = false;
    /**
     * Delay in milliseconds before UNLOCK_TIMEOUT fires; 15 s by default.
     */
    private long unlockTimeout = 15 * 1000;

    private String[] codes;
    /**
     * Index of the code currently being written; the worker resets it to 0, and each successful
     * write callback advances it.
     */
    private int sendIndex;

    private Runnable connectRunnable = new Runnable() {

        @Override
        public void run() {
            // First phase waits at most 50 × 50 ms = 2.5 s for the scan to find the door, only so
            // that a slow scan gets logged.
            int waitingCount = 0;
            while (targetDevice == null && waitingCount < 50) {
                waitingCount++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (waitingCount >= 50 && targetDevice == null) {
                LogUtil.e("AjbUnlockHelper", "wait for device");
            }
            // Then keeps waiting for as long as the attempt is alive, so only a timeout, reply or
            // release ends a device-less attempt.
            while (targetDevice == null && unlocking) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (unlocking) {
                LogUtil.e("unlock", "connectGatt");
                // Closes the link of an earlier attempt and forgets its characteristic first.
                disconnect();
                bluetoothGatt = targetDevice.connectGatt(context, false, gattCallback);
            }
            // wait until the write characteristic has been discovered, then send the codes
            while (unlocking) {
                LogUtil.e("Chris", "writecharacteristic is null? " + (gattCallback.writecharacteristic == null));
                if (gattCallback.writecharacteristic != null && unlocking) {
                    // Only the first code is written from here; each further code is chained from
                    // onCharacteristicWrite.
                    sendIndex = 0;
                    // A cached list of "," splits to an empty array, because split drops trailing
                    // empty strings, so a fresh cache ends here with onNoCode on the main thread.
                    if (codes.length == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unlockListener != null) {
                                    unlockListener.onNoCode();
                                }
                            }
                        });
                    } else {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendCode(codes, sendIndex);
                    }
                    // The loop ends after the first write or the onNoCode post, whichever applies.
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public Thread workerThread;

    static class UnlockThread extends HandlerThread {

        protected UnlockThread() {
            super(null);
        }

    }

    /**
     * 构造函数
     *
     */
    public AjbUnlockHelper() {
        // The helper registers itself for both service discovery and data callbacks, so the
        // characteristic lookup, write confirmations and notifications all come back to this
        // class.
        gattCallback = new BleGattCallback();
        gattCallback.setServicesDiscoveredCallback(this);
        gattCallback.setDataCallBack(this);
    }

    /**
     * 开门初始化，用于搜索、连接ble
     *
     * @param context 上下文对象
     * @return 设备不支持ble时返回false
     */
    public boolean init(Context context) {
        // Drops any earlier setup first, so calling init twice does not register the state
        // receiver twice.
        release();

        PackageManager pm = context.getPackageManager();
        boolean bleSupported = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!bleSupported) {
            // Leaves handler unset, so a later unLock returns at once.
            return false;
        }

        // Listener callbacks and scan starts run on the main thread through this handler.
        handler = new UnlockHandler(Looper.getMainLooper());
        this.context = context;

        final BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager.getAdapter();

        stateReceiver = new BluetoothStateReceiver();
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.context.registerReceiver(stateReceiver, stateChangeFilter);

        initialized = true;

        adapterEnabled = bluetoothAdapter.isEnabled();

        return true;
    }

    public void startBleScan() {
        // If the adapter was off at init, it only asks for Bluetooth to be enabled, either
        // directly or through the system request screen. The scan then starts from the state
        // receiver once the adapter reports STATE_ON.
        if (!adapterEnabled) {
            if (!bluetoothAdapter.enable()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                context.startActivity(enableBtIntent);
            }
        } else {
            // No new scan is scheduled while a GATT link exists.
            if (bluetoothGatt == null) {
                scheduleScan();
            }
        }
    }

    /**
     * 开始开门，使用本地缓存的开门码
     */
    public void unLock() {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        String list = sp.getString(CODE_KEY, ",");
        // Stored text "a,b," splits to ["a","b"].
        String[] codes = list.split(",");

        unLock(codes);
    }

    public void unLock(List<String> codes) {
        unLock(codes.toArray(new String[codes.size()]));
    }

    public void unLock(String[] codes) {
        // Ignored before a successful init or while an attempt is still running.
        if (handler == null || unlocking) {
            return;
        }
        this.codes = codes;

        // Cancels a pending close from an earlier attempt, which would otherwise tear this one
        // down, and restarts the timeout.
        handler.removeMessages(CLOSE_BLUETOOTH);
        handler.removeMessages(UNLOCK_TIMEOUT);
        handler.sendEmptyMessageDelayed(UNLOCK_TIMEOUT, unlockTimeout);
        unlocking = true;

        // Each attempt gets a fresh worker thread.
        workerThread = new Thread(connectRunnable);
        workerThread.start();

    }

    /**
     * Turns auto close on and schedules finishUnlock after ms milliseconds; needs init first,
     * because it uses the handler.
     */
    public void setTimeoutClose(int ms) {
        if (!autoCloseBle) {
            autoCloseBle = true;
        }
        handler.removeMessages(CLOSE_BLUETOOTH);
        handler.sendEmptyMessageDelayed(CLOSE_BLUETOOTH, ms);
    }

    public void setAutoCloseBle(boolean autoClose) {
        this.autoCloseBle = autoClose;
    }

    public void setTimeOut(int ms) {
        unlockTimeout = ms;
    }

    private void sendCode(String[] codes, int index) {
        // A reply or release may close and null the link and its characteristic meanwhile.
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = gattCallback.writecharacteristic;
        if (!unlocking || gatt == null || characteristic == null) {
            return;
        }
        String code = codes[index];
        LogUtil.e("blue sent", code);
        // Each packet is one flag byte plus the first 17 decoded bytes. Decoded bytes past 17 are
        // dropped, and fewer than 17 make arraycopy throw.
        byte[] codeBytes = Base64.decode(code, Base64.URL_SAFE);
        byte[] packet = new byte[18];
        // first byte flags the last code of the list
        if (index == codes.length - 1) {
            packet[0] = 1;
        } else {
            packet[0] = 0;
        }
        System.arraycopy(codeBytes, 0, packet, 1, 17);
        LogUtil.e("blue sent", HexUtil.encodeHexStr(packet));
        characteristic.setValue(packet);
        int retry = 0;
        // The write is attempted before retry is checked. After five failures retry becomes 5 and
        // the sixth failed call ends the loop, so a code gets at most 6 writes, 120 ms apart.
        while (unlocking && !gatt.writeCharacteristic(characteristic) && retry <= 4) {
            retry++;
            try {
                Thread.sleep(120L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.e("blue sent", "retry:" + retry);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // A reply shorter than 3 bytes is ignored and leaves the timeout running.
        if (data == null || data.length < 3) {
            return;
        }
        LogUtil.i("onCharacteristicChanged", HexUtil.encodeHexStr(data));
        resultCode = data[2];
        // The timeout is removed before the result is posted, so the attempt is never reported as
        // both a result and -1.
        handler.removeMessages(UNLOCK_TIMEOUT);
        handler.sendEmptyMessage(SEND_RESULT);

        // Clearing this stops the worker loop and any write retries.
        unlocking = false;

        disconnect();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // With two codes: the first success moves sendIndex to 1 and sends the second; the second
        // success makes it 2 and stops.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            sendIndex++;
            if (sendIndex < codes.length) {
                sendCode(codes, sendIndex);
            } else {
                LogUtil.e("blue sent", "send finished");
            }
        } else {
            LogUtil.e("blue sent", "send failed \uff0cresend");
            // Failed writes are resent here without a count. Each resend still stops as soon as
            // unlocking is cleared.
            sendCode(codes, sendIndex);
        }
    }

    private void scheduleScan() {
        if (handler != null) {
            // The scan starts 100 ms later on the main thread through START_LESCAN.
            handler.sendEmptyMessageDelayed(START_LESCAN, 100);
        }
    }

    /**
     * Also removes a scan start that has not fired yet.
     */
    private void stopScan() {
        if (handler != null) {
            handler.removeMessages(START_LESCAN);
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(this);
        }
    }

    /**
     * 蓝牙资源释放
     */
    public void release() {
        // Clears unlocking first so that worker loops and write retries stop. It then drops every
        // pending handler message, including the timeout and the result, before closing the link
        // and the adapter.
        if (initialized) {
            unlocking = false;
            handler.removeCallbacksAndMessages(null);
            stopScan();
            disconnect();
            closeBluetooth();

            gattCallback.release();

            if (stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
            if (unlockThread != null) {
                unlockThread.quit();
                unlockThread = null;
            }

            initialized = false;
        }
    }

    /**
     * Turns the adapter off only if it was off when init ran, restoring that state.
     */
    public void closeBluetooth() {
        if (bluetoothAdapter != null && !adapterEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Does nothing when no link is open, so the repeated calls from a reply, release and a new
     * attempt have no extra effect.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            gattCallback.release();
        }
    }

    private void finishUnlock() {
        LogUtil.e("Chris", "close");
        // Forgetting the device makes the next attempt wait for a fresh scan match.
        targetDevice = null;
        unlocking = false;
        release();
        handler.removeCallbacksAndMessages(null);
        // The handler survives release, so onUnlockEnd still arrives 500 ms later on the main
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (unlockListener != null) {
                    unlockListener.onUnlockEnd();
                }
            }
        }, 500);

        // Pauses 100 ms on the calling thread, then interrupts the worker so any sleep it is in
        // ends early.
        if (workerThread != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            workerThread.interrupt();
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String sName = device.getName();
        LogUtil.e("onLeScan", "Device Name:" + sName + " rssi:" + rssi);
        // When the device has no cached name, the name is read from the raw advertisement.
        if (sName == null) {
            sName = parseDeviceName(scanRecord);
        }
        if (DEVICENAME.equals(sName) || DEVICENAME2.equals(sName)) {
            if (rssi < 95) stopScan();
            targetDevice = device;
            LogUtil.e("onLeScan", "addr: " + targetDevice.getAddress() + "  rssi: " + rssi);
        }
    }

    /**
     * Walks advertising data structures, where each one is a length byte counting the type byte
     * plus the data. It returns the last complete local name found, or null.
     */
    private String parseDeviceName(byte[] rawData) {
        String name = null;

        final List<UUID> uuids = new ArrayList<UUID>();
        if (rawData == null) {
            return null;
        }
        final ByteBuffer buf = ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN);
        while (buf.remaining() > 2) {
            int length = buf.get() & 0xFF;
            // A zero length marks the end of the used part of the record.
            if (length == 0) break;
            byte type = buf.get();
            // Stops on a structure that claims more bytes than remain.
            if (length - 1 > buf.remaining()) break;
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // Because length still counts the type byte, length 3 reads one UUID and
                    // leaves 1; length 5 reads two.
                    while (length >= 2 && buf.remaining() >= 2) {
                        uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buf.getShort())));
                        length -= 2;
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16 && buf.remaining() >= 16) {
                        // Reads 128-bit UUIDs little-endian, with the low 64 bits first.
                        long lsb = buf.getLong();
                        long msb = buf.getLong();
                        uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                case 0x09: // Complete local name
                    // The advertisement bytes 07 09 followed by "AjbBle" give length 7, so a
                    // 6-byte name that matches DEVICENAME2.
                    byte[] nameByte = new byte[length - 1];
                    buf.get(nameByte);
                    try {
                        name = new String(nameByte, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Skips the data of any other structure type.
                    buf.position(buf.position() + length - 1);
                    break;
            }
        }
        return name;
    }

    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            LogUtil.e("Chris", "BluetoothAdapter.STATE: " + state);
            // Covers the enable path of startBleScan; each STATE_ON schedules a scan.
            if (state == BluetoothAdapter.STATE_ON) {
                scheduleScan();
            }
        }

    }

    class UnlockHandler extends Handler {

        public UnlockHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_LESCAN:
                    LogUtil.i("Chris", "startLeScan");
                    bluetoothAdapter.startLeScan(AjbUnlockHelper.this);
                    break;
                case CLOSE_BLUETOOTH:
                    // Posted only by setTimeoutClose.
                    finishUnlock();
                    break;
                case UNLOCK_TIMEOUT:
                    // Removed once a result arrives, so -1 is reported only when none came in time.
                    unlocking = false;
                    if (unlockListener != null) {
                        unlockListener.onResult(-1);
                    }
                    if(autoCloseBle){
                        finishUnlock();
                    }
                    break;
                case SEND_RESULT:
                    if (unlockListener != null) {
                        // 1 maps to UNLOCK_SUCCEED and 2 to CODE_OVERDUE. Any other byte, such as
                        // 0 or 3, is reported as CODE_INVALID.
                        switch (resultCode) {
                            case 1:
                                unlockListener.onResult(UnLockCallBack.UNLOCK_SUCCEED);
                                break;
                            case 2:
                                unlockListener.onResult(UnLockCallBack.CODE_OVERDUE);
                                break;
                            default:
                                unlockListener.onResult(UnLockCallBack.CODE_INVALID);
                                break;
                        }
                    }
                    if (autoCloseBle) {
                        finishUnlock();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public void setOnUnlockEndListener(OnUnlockListener listener) {
        unlockListener = listener;
    }

    @Override
    public void onGetWritecharacteristic() {
        stopScan();
    }

    /**
     * Hands the raw response to the caller without caching any codes.
     */
    public static void downloadUnlockCode(String url, ResponseCallback rspCallback) {
        DownloadCodeTask async = new DownloadCodeTask(new HttpRequester(), rspCallback);
        async.execute(url);
    }

    public static void downloadUnlockCode(final Context context, String url, final DownloadCallBack downloadCallBack) {
        DownloadCodeTask async = new DownloadCodeTask(new HttpRequester(),
                new ResponseCallback() {

                    @Override
                    public void onPostNetReq(LoadUnlockCodeRsp rsp) {
                        if (rsp != null && rsp.success) {
                            List<String> codeList = rsp.unLockCodes;
                            SharedPreferences sp = context.getSharedPreferences(SPNAME,
                                    Context.MODE_PRIVATE);
                            // ["a","b"] is stored as "a,b,". An empty list is stored as ",", which
                            // unLock() reads back as no codes.
                            StringBuilder sb = new StringBuilder("");
                            for (String code : codeList) {
                                sb.append(code);
                                sb.append(",");
                            }
                            if (sb.length() == 0) {
                                sb.append(",");
                            }
                            SharedPreferences.Editor spe = sp.edit();
                            spe.putString(CODE_KEY, sb.toString());
                            spe.commit();

                            if (downloadCallBack != null) {
                                downloadCallBack.onSucceed(codeList);
                            }
                        } else {
                            if (downloadCallBack != null) {
                                downloadCallBack.onFailure();
                            }
                        }
                    }
                }
        );
        async.execute(url);
    }

    /**
     * Empties the whole preference file, after which unLock() falls back to "," and reports
     * onNoCode.
     */
    public static void cleanCache(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.clear().commit();
    }

    public static void setDebug(boolean DEBUG) {
        if (DEBUG) {
            LogUtil.setDebugLevel(6);
        } else {
            LogUtil.setDebugLevel(0);
        }
    }
}
