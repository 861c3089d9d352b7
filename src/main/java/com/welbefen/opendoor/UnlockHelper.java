/*
 * Runs a BLE door unlock: it scans for advertisers named DEVICENAME1 or DEVICENAME2, filters them
 * by building code, keeps the strongest signal, connects through BleGattClient, writes the unlock
 * packets one at a time, and reports the device's reply to an UnLockCallBack on the main thread.
 * Public calls and the scanner and GATT callbacks mostly post numbered messages to
 * UnlockMessageHandler on a "ble" HandlerThread, which holds the state machine: 8 scan, 4 found, 3
 * connect, 2 ready, 0 send, 7 reply timeout, 9 connect timeout, 6 overall timeout, 5 not found, 1
 * disconnected, 10 notifications. init() must return true before scanning or unlocking, and
 * release() tears it down. The unlocking flag blocks a second unlock until finishUnlock clears it.
 */
package com.welbefen.opendoor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.welbefen.opendoor.scan.BleScanner;
import com.welbefen.opendoor.scan.LegacyBleScanner;
import com.welbefen.opendoor.scan.LollipopBleScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnlockHelper implements BleScanner.ScanCallback, BleGattClient.Callback {

    private static final String TAG = UnlockHelper.class.getSimpleName();

    /**
     * Created by init on the ble thread's looper; null until init succeeds.
     */
    private UnlockMessageHandler messageHandler;
    private HandlerThread bleThread;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanner scanner;
    private Activity activity;

    private AdapterStateReceiver stateReceiver;
    private String buildingCode;
    private String hostCoding;

    /**
     * 18-byte packets to send in order; byte 0 is the end flag, 1 on the last packet and 0
     * elsewhere.
     */
    private List<byte[]> packets;
    // 是否正在发送数据
    private volatile boolean unlocking = false;
    /**
     * Device picked in the current scan, kept together with its RSSI so a stronger advertiser can
     * replace it.
     */
    private BluetoothDevice targetDevice;
    private int lastRssi;

    private UnLockCallBack unlockListener;
    private BleGattClient gattClient;

    /**
     * Packet awaiting confirmation; set to null once the last packet is confirmed, which message 1
     * uses to tell "all sent, no reply" from "interrupted mid-send".
     */
    byte[] currentPacket;
    private int packetIndex;
    /**
     * Adapter state at init; closeBluetooth turns Bluetooth off only if it was off here.
     */
    private boolean wasBluetoothEnabled;

    /**
     * Advertised names accepted as unlock targets by onDeviceFound; same values as AjbConstants'
     * SSID names.
     */
    public static String DEVICENAME1 = "Keyfobdemo";
    public static String DEVICENAME2 = "AjbBle";

    /**
     * Allowed building codes; an empty set accepts every device.
     */
    private HashSet<String> buildingFilters = new HashSet<>();

    /**
     * Building suffixes cut from codes longer than 23 characters; non-empty means
     * selectCodesForHouse must narrow the packets to the found device's building.
     */
    private ArrayList<String> pendingCodes = new ArrayList<>();

    /**
     * Set when a named device was rejected by the filter, so the not-found result becomes
     * NO_TARGET_DEV instead of DEV_NOT_FOUND.
     */
    private boolean buildingCodeMismatch = false;

    private HashSet<ScannedDevice> scannedDevices = new HashSet<>();
    /**
     * 0 for no manufacturer data, 1 or 2 for a 5-byte record with flag 0 and byte 3 zero or
     * non-zero, 3 for flag 0xBB; 11-byte records leave it unchanged.
     */
    private int leadType = 0;
    private Handler mainHandler;
    /**
     * Per-building packet copies built by buildPackets, keyed by the suffix after the 23rd
     * character ("" for codes without one).
     */
    private HashMap<String, ArrayList<byte[]>> codesByBuilding = new HashMap<>();
    /**
     * Reply timeout for the first packet; doubled on each message 7 and reset to 200 when the link
     * becomes ready.
     */
    private int retryDelayMs = 200;

    /**
     * 创建对象
     *
     * @param mActivity
     */
    public UnlockHelper(Activity mActivity) {
        activity = mActivity;
    }

    /**
     * @return lead type, building code and host coding of the last found device
     */
    public HashMap<String, String> getLead() {
        // Values describe the last device accepted by onDeviceFound; housecode can be null.
        HashMap<String, String> lead = new HashMap<>();
        lead.put("lead", leadType + "");
        lead.put("housecode", buildingCode);
        lead.put("hostCoding", hostCoding);
        return lead;
    }

    /**
     * Closes the GATT link first, then posts the result to the main thread; unlocking is cleared
     * right away, so a new unLock can start before the listener runs.
     */
    private void finishUnlock(final int result) {
        if (gattClient != null) {
            gattClient.close();
            gattClient = null;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> dispatchUnlockResult(result));
        unlocking = false;
    }

    private void dispatchUnlockResult(int result) {
        if (unlockListener != null) {
            unlockListener.onUnlockResult(result);
        }
    }

    /**
     * Returns false on hardware without BLE, leaving the handler, adapter and receiver unset.
     */
    public boolean init() {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        bleThread = new HandlerThread("ble");
        bleThread.start();
        Looper looper = bleThread.getLooper();
        messageHandler = new UnlockMessageHandler(looper);

        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        stateReceiver = new AdapterStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        activity.registerReceiver(stateReceiver, filter);
        // Null below API 18; every scan call checks for that.
        scanner = getScanner(this, bluetoothAdapter);
        wasBluetoothEnabled = bluetoothAdapter.isEnabled();
        return true;
    }

    public void startBleScan(String houseCode) {
        try {
            // Keeps the first four characters and adds to the existing filters without clearing
            // them; a shorter string throws, is logged, and the scan still starts.
            houseCode = houseCode.substring(0, 4);
            buildingFilters.add(houseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startBleScan();
    }

    public void startBleScan(Set<String> scanFilters) {
        clearBuildingFilters();
        if (scanFilters != null && !scanFilters.isEmpty()) {
            for (String buildingCode : scanFilters.toArray(new String[0])) {
                addBuildingFilter(buildingCode);
            }
        }
        startBleScan();
    }

    private void clearBuildingFilters() {
        buildingFilters.clear();
    }

    /**
     * Codes longer than 12 characters are cut to their first four; 12 or fewer are kept whole,
     * such as the 12-character MAC strings from 11-byte advertisements. Returns false if the code
     * was already present.
     */
    private boolean addBuildingFilter(String buildingCode) {
        try {
            if (buildingCode.length() > 12) {
                buildingCode = buildingCode.substring(0, 4);
            }
            return buildingFilters.add(buildingCode);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e(TAG, "illegal building num:" + buildingCode);
            return false;
        }
    }

    /**
     * "0000" always passes, as does any code when no filter is set.
     */
    private boolean matchesBuildingCode(String buildingCode) {
        if ("0000".equals(buildingCode)) {
            return true;
        } else if (buildingFilters.isEmpty() || buildingFilters.contains(buildingCode)) {
            return true;
        }
        return false;
    }

    /**
     * Resets per-scan state first. With the adapter off it only asks enable(); scanning then
     * begins when AdapterStateReceiver sees STATE_ON and posts message 8. If enable() is refused,
     * the system enable dialog is shown from the main thread.
     */
    public void startBleScan() {
        LogUtil.i(TAG, "building code filter: " + buildingFilters.toString());
        buildingCodeMismatch = false;
        targetDevice = null;
        scannedDevices.clear();
        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.enable()) {
                LogUtil.e(TAG, "enable ble failure");
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(() -> requestEnableBluetooth());
            }
        } else {
            messageHandler.sendEmptyMessage(8);
        }
    }

    private void requestEnableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivity(intent);
    }

    public void setOnUnlockListener(UnLockCallBack callBack) {
        this.unlockListener = callBack;
    }

    /**
     * Each code's first 23 characters are URL-safe Base64 decoded and bytes 0-16 go to
     * data[1..17], so every code must decode to at least 17 bytes. For "<23 chars>0A3F" the
     * building is "0A3F"; shorter codes go under "". Null entries are skipped and an empty or null
     * array yields an empty list.
     */
    private List<byte[]> buildPackets(String[] codeGroup) {
        List<byte[]> pkts = new ArrayList<>();
        if (null == codeGroup || codeGroup.length <= 0) {
            return pkts;
        }
        String building;
        byte[] codeByte;
        byte[] data;
        // Both per-building tables are rebuilt from scratch on every call.
        codesByBuilding.clear();
        pendingCodes.clear();
        for (String code : codeGroup) {
            if (null == code) {
                continue;
            }
            if (code.length() > 23) {
                building = code.substring(23);
                pendingCodes.add(building);
                code = code.substring(0, 23);
            } else {
                building = "";
            }
            codeByte = Base64.decode(code, Base64.URL_SAFE);
            data = new byte[18];
            System.arraycopy(codeByte, 0, data, 1, 17);
            data[0] = 0;

            // Later codes for the same building are inserted at the front, so the first code
            // stored (flag 1) ends up last in that group. The groups hold copies, so their flags
            // do not show in pkts.
            if (codesByBuilding.containsKey(building)) {
                codesByBuilding.get(building).add(0, data.clone());
            } else {
                ArrayList<byte[]> group = new ArrayList<byte[]>();
                group.add(data.clone());
                group.get(0)[0] = 1;
                codesByBuilding.put(building, group);
            }
            pkts.add(data);
        }
        // 设置结束位
        if (pkts.size() > 0) {
            // Only the final packet in the full list gets flag 1; every earlier one keeps 0.
            byte[] lastPkt = pkts.get(pkts.size() - 1);
            lastPkt[0] = 1;
        }
        return pkts;
    }

    /**
     * Called from message 3 before connecting. It returns true with packets unchanged when no
     * codes carry a building suffix or the device building is null or "0000"; returns false when
     * no device is chosen yet, which makes message 3 schedule the 10 s not-found timer.
     */
    private synchronized boolean selectCodesForHouse() {
        if (null == targetDevice) {
            return false;
        }
        if (pendingCodes.isEmpty()) {
            return true;
        }
        if (null == buildingCode || "0000".equals(buildingCode)) {
            return true;
        }
        List<byte[]> pkts = new ArrayList<byte[]>();
        if ("BB".equals(buildingCode)) {
            // A "BB" device gets a one-packet list holding the first code; the end-flag step below
            // sets its byte 0 to 1 in place.
            pkts.add(packets.get(0));
        } else {
            pkts = codesByBuilding.get(buildingCode);
            if (pkts == null || pkts.isEmpty()) {
                LogUtil.e(TAG, "开锁码与楼栋号混乱");
                // With no codes for the found building, the scan restarts limited to the suffixed
                // buildings, e.g. pendingCodes ["0A3F","0B10"] become the only filters.
                buildingFilters.clear();
                buildingFilters.addAll(pendingCodes);
                // XXX 方法中修改其它state
                targetDevice = null;
                buildingCode = null;
                startBleScan();
                return false;
            }
        }
        // packetIndex is left at the 0 set by unLock, so currentPacket is taken from index 0 to
        // match.
        packets = pkts;
        packets.get(packets.size() - 1)[0] = 1;
        currentPacket = packets.get(0);
        pendingCodes.clear();
        return true;
    }

    public void unLock() {
        // Codes come from a comma-separated preference; the default "," splits into an empty
        // array, which ends in CODE_NOT_EXIST.
        SharedPreferences preferences = activity.getSharedPreferences("SHAKEKEY", Context.MODE_PRIVATE);
        String codeList = preferences.getString("CODELIST", ",");
        String[] codeGroup = codeList.split(",");
        unLock(codeGroup);
    }

    public void unLock(String[] codes) {
        List<byte[]> pkts = buildPackets(codes);
        unLock(pkts);
    }


    /**
     * Ignored while another unlock is running. If no device has been found yet, message 3 fails
     * and schedules message 5 in 10 s; a later found device (message 4) cancels that timer and
     * sends message 3 again.
     */
    public void unLock(List<byte[]> codeList) {
        if (unlocking) {
            return;
        }
        unlocking = true;

        if (codeList != null && codeList.size() > 0) {
            this.packets = codeList;
            packetIndex = 0;
            currentPacket = codeList.get(packetIndex);
            messageHandler.sendEmptyMessage(3);
        } else {
            LogUtil.e(TAG, "empty code");
            finishUnlock(UnLockCallBack.CODE_NOT_EXIST);
            unlocking = false;
        }
    }

    /**
     * 1 posts a disconnect (message 1); 2 cancels the connect timeout and starts sending after 10
     * ms; 3 asks for notifications after 80 ms.
     */
    @Override
    public void onStateChange(int state) {
        switch (state) {
            case 1:
                messageHandler.sendEmptyMessage(1);
                break;
            case 2:
                LogUtil.i(TAG, "ble become ready");
                messageHandler.removeMessages(9);
                messageHandler.sendEmptyMessageDelayed(2, 10);
                break;
            case 3:
                // enable notification after a short delay
                messageHandler.sendEmptyMessageDelayed(10, 80);
                break;
        }
    }

    @Override
    public void onDataSent(byte[] values, int status) {
        // Any send result cancels the pending reply timeout; each branch below schedules the next
        // step.
        messageHandler.removeMessages(7);
        switch (status) {
            case 10:
                // The echoed bytes must equal the packet just written, otherwise the same packet
                // is sent again.
                if (!Arrays.equals(values, currentPacket)) {
                    LogUtil.e(TAG, "--result:" + HexUtil.encodeHexStr(values));
                    LogUtil.e(TAG, "data verify failure!");
                    messageHandler.sendEmptyMessage(0);
                    break;
                }

                packetIndex++;
                if (packetIndex < packets.size()) {
                    LogUtil.i(TAG, "data send succeed!");
                    currentPacket = packets.get(packetIndex);
                    messageHandler.sendEmptyMessage(0);
                } else {
                    LogUtil.i(TAG, "data send finished!");
                    currentPacket = null;
                    // Once the last packet is confirmed the 15 s overall timeout is cancelled and
                    // the device has 3 s to reply before message 7 disconnects.
                    messageHandler.removeMessages(6);
                    messageHandler.sendEmptyMessageDelayed(7, 3000L);
                }
                break;
            case 11:
                LogUtil.e(TAG, "data send failure!");
                // Failed and congested writes resend the same packet after 100 ms; an invalid
                // length resends at once.
                messageHandler.sendEmptyMessageDelayed(0, 100);
                break;
            case 12:
                LogUtil.e(TAG, "data send congested!");
                messageHandler.sendEmptyMessageDelayed(0, 100);
                break;
            case 13:
                LogUtil.e(TAG, "data length invalid!");
                messageHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataRev(byte[] values) {
        // The reply timeout is cancelled before the length check, so a reply of two bytes or fewer
        // stops it and is otherwise ignored.
        messageHandler.removeMessages(7);
        if (values != null && values.length > 2) {
            LogUtil.i(TAG, "onDataRev:" + HexUtil.encodeHexStr(values));
            if (gattClient != null) {
                gattClient.disconnect();
            }

            // Byte 2 is the result: 1 success, 2 overdue, 0 or any other value (including negative
            // bytes) invalid.
            int result = values[2];
            switch (result) {
                case 0:
                    finishUnlock(UnLockCallBack.CODE_INVALID);
                    break;
                case 1:
                    finishUnlock(UnLockCallBack.UNLOCK_SUCCEED);
                    break;
                case 2:
                    finishUnlock(UnLockCallBack.CODE_OVERDUE);
                    break;
                default:
                    finishUnlock(UnLockCallBack.CODE_INVALID);
                    break;
            }
        }
    }

    /**
     * On STATE_ON it starts a scan after 200 ms, which completes the enable() path in startBleScan
     * and also runs whenever Bluetooth is switched on while registered.
     */
    class AdapterStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            LogUtil.i(TAG, "BluetoothAdapter.STATE: " + state);
            if (state == BluetoothAdapter.STATE_ON) {
                messageHandler.sendEmptyMessageDelayed(8, 200);
            }
        }

    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The name comes from the device or, failing that, from the advertisement's local name;
        // devices with neither are skipped.
        String devName = device.getName();
        if (devName == null) {
            ScanRecordData data = ScanRecordData.parseByte(scanRecord);
            if (data != null) {
                devName = data.localName;
            }
            if (devName == null) {
                return;
            }
        }
        boolean unlockTarget = DEVICENAME1.equals(devName) || DEVICENAME2.equals(devName);

        if (unlockTarget) {
            ScanRecordData data = ScanRecordData.parseByte(scanRecord);
            // Every named device is recorded, even ones rejected below.
            scannedDevices.add(new ScannedDevice(device, scanRecord));
            if (data != null && data.manufacturerData != null) {
                byte[] btMan = data.manufacturerData;
                if (btMan.length == 5) {
                    // Flag byte 0: bytes 0-1 become an uppercase code, e.g. 0x0A,0x3F gives
                    // "0A3F", which must pass the filter; byte 3 selects lead type 1 or 2. Flag
                    // 0xBB skips the filter.
                    if (btMan[4] == 0) {
                        String buildingCode = String.format("%02X%02X", btMan[0], btMan[1]);
                        if (!matchesBuildingCode(buildingCode)) {
                            LogUtil.w(TAG, "found device but building code unmatched: " + buildingCode);
                            buildingCodeMismatch = true;
                            return;
                        }
                        this.buildingCode = buildingCode;
                        if (btMan[3] == 0) {
                            leadType = 1;
                        } else {
                            leadType = 2;
                        }
                    } else if (btMan[4] == (byte) 0xBB) {
                        leadType = 3;
                        this.buildingCode = "BB";
                    }
                    // hostCoding is the hex of all five bytes.
                    hostCoding = HexUtil.encodeHexStr(btMan);
                } else if (btMan.length == 11) {
                    // 11-byte records are used only when byte 2 equals VERSION_MAC; others are
                    // dropped before target selection.
                    if (btMan[2] != AjbConstants.VERSION_MAC) {
                        return;
                    }

                    // Bytes 3-8 are reordered 5,8,4,7,3,6 and written with the MAC_STCH digits,
                    // giving a 12-character string used as both building code and host coding.
                    byte[] mac = new byte[]{btMan[5], btMan[8], btMan[4],
                            btMan[7],
                            btMan[3], btMan[6]};
                    String macStr = new String(HexUtil.encodeHex(mac, AjbConstants.MAC_STCH));

                    if (!matchesBuildingCode(macStr)) {
                        LogUtil.w(TAG, "found device but building code unmatched: " + macStr);
                        buildingCodeMismatch = true;
                        return;
                    }
                    this.buildingCode = macStr;
                    hostCoding = macStr;
                } else {
                    buildingCode = null;
                    hostCoding = "";
                }
            } else {
                leadType = 0;
                buildingCode = null;
                hostCoding = "";
            }
            messageHandler.removeMessages(8);
            LogUtil.i(TAG, "found device: " + device.getAddress());

            LogUtil.i(TAG, "device RSSI: " + rssi);
            LogUtil.i(TAG, "device building num: " + buildingCode);

            // The first accepted device, or one with a stronger RSSI than the current target,
            // stops the scan and becomes the target; message 4 then connects if an unlock is
            // waiting.
            if (targetDevice == null || rssi > lastRssi) {
                // TODO 当存在多个设备时 i.e. 多套门禁，根据楼栋号或者其它要素确定用户想开哪套门？
                stopScan();
                targetDevice = device;
                lastRssi = rssi;
                messageHandler.sendEmptyMessage(4);
            } else {
                LogUtil.i(TAG, "device RSSI less than before");
            }
        }
    }

    /**
     * API 21 and above use LollipopBleScanner, API 18-20 LegacyBleScanner, and older versions get
     * null.
     */
    public static BleScanner getScanner(BleScanner.ScanCallback scanCallback,
                                        BluetoothAdapter bluetoothAdapter) {
        BleScanner scanner;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new LollipopBleScanner(scanCallback, bluetoothAdapter);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scanner = new LegacyBleScanner(scanCallback, bluetoothAdapter);
        } else {
            scanner = null;
        }
        return scanner;
    }

    private void stopScan() {
        LogUtil.d(TAG, "stop scan");
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    /**
     * Drops every pending message, closes GATT, and turns the adapter off only if it was off at
     * init; the unlocking flag is left as it is.
     */
    public void closeBluetooth() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (gattClient != null) {
            gattClient.close();
            gattClient = null;
        }
        if (bluetoothAdapter != null && !wasBluetoothEnabled) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Stops the scan before closing the handler, then unregisters the receiver and ends the ble
     * thread.
     */
    public void release() {
        stopScan();
        closeBluetooth();
        if (stateReceiver != null) {
            activity.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        if (bleThread != null) {
            bleThread.quit();
            bleThread.interrupt();
            bleThread = null;
        }
    }

    class UnlockMessageHandler extends Handler {
        /**
         * Lets message 4 start a connection only once per scan; messages 8 and 9 set it again when
         * scanning restarts.
         */
        private boolean connectPending = true;

        public UnlockMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // 打开通知
                    if (gattClient != null && !gattClient.setNotification()) {
                        LogUtil.e(TAG, "open notification fail!");
                        sendEmptyMessageDelayed(10, 2000L);
                    }
                    break;
                case 3:
                    // 连接目标设备
                    if (selectCodesForHouse()) {
                        (new Thread() {
                            @Override
                            public void run() {
                                if (gattClient == null) {
                                    // getSelf is needed because this inside the anonymous Thread
                                    // refers to the Thread.
                                    gattClient = new BleGattClient(getSelf());
                                } else {
                                    gattClient.close();
                                }
                                gattClient.connectGatt(activity, targetDevice);
                            }
                        }).start();

                        sendEmptyMessageDelayed(9, 3000L);
                    } else {
                        sendEmptyMessageDelayed(5, 10000L);
                    }
                    break;
                case 7:
                    // 重新尝试
                    if (packetIndex == 0) {
                        LogUtil.e(TAG, "ble could had'n initialized, retry!");
                        retryDelayMs *= 2;
                        if (retryDelayMs < 2000) {
                            sendEmptyMessage(0);
                            break;
                        }
                    }
                    LogUtil.e(TAG, "ble response time out, maybe disconnect!");
                    if (gattClient != null) {
                        gattClient.disconnect();
                        gattClient.refreshGattCache();
                    }
                    break;
                case 4:
                    // 发现设备
                    removeMessages(5);
                    if (unlocking && connectPending) {
                        connectPending = false;
                        sendEmptyMessage(3);
                    }
                    break;
                case 9:
                    // 连接超时
                    removeMessages(9);
                    // If the adapter went off, the client is dropped and startBleScan re-enables
                    // it; otherwise scanning restarts to find the device again. Both paths give up
                    // after 10 s with message 5.
                    if (!bluetoothAdapter.isEnabled()) {
                        LogUtil.e(TAG, "connect error!");
                        if (gattClient != null) {
                            gattClient.close();
                            gattClient = null;
                        }
                        startBleScan();
                        sendEmptyMessageDelayed(5, 10000L);
                    } else {
                        LogUtil.w(TAG, "connect timeout!");
                        if (scanner != null) {
                            connectPending = true;
                            scanner.startScan();
                        }
                        sendEmptyMessageDelayed(5, 10000L);
                    }
                    break;
                case 8:
                    // 开始扫描
                    if (scanner != null) {
                        connectPending = true;
                        LogUtil.i(TAG, "start scan!");
                        scanner.startScan();
                    }
                    break;
                case 2:
                    // 蓝牙就绪，开始发送
                    retryDelayMs = 200;
                    sendEmptyMessage(0);
                    sendEmptyMessageDelayed(6, 15000L);
                    break;
                case 0:
                    // 直接发送数据
                    if (unlocking && gattClient != null) {
                        if (gattClient.sendData(currentPacket)) {
                            if (packetIndex == 0) {
                                sendEmptyMessageDelayed(7, retryDelayMs);
                            } else {
                                sendEmptyMessageDelayed(7, 2000L);
                            }
                        } else {
                            sendEmptyMessageDelayed(0, 100);
                        }
                    }
                    break;
                case 6:
                    // 开锁超时
                    if (gattClient != null) {
                        gattClient.disconnect();
                    }
                    removeMessages(6);
                    finishUnlock(UnLockCallBack.SEND_TIME_OUT);
                    break;
                case 5:
                    // 未找到可连接的设备
                    stopScan();
                    removeMessages(5);
                    if (buildingCodeMismatch) {
                        finishUnlock(UnLockCallBack.NO_TARGET_DEV);
                        break;
                    }
                    finishUnlock(UnLockCallBack.DEV_NOT_FOUND);
                    break;
                case 1:
                    // 连接断开
                    removeMessages(7);
                    removeMessages(0);
                    if (unlocking) {
                        LogUtil.e(TAG, "ble disconnected when unlocking !");
                        if (currentPacket == null) {
                            LogUtil.e(TAG, "data had send, do not receive result");
                            finishUnlock(UnLockCallBack.RESULT_UNKNOWN);
                        } else {
                            packetIndex = 0;
                            currentPacket = packets.get(packetIndex);
                            sendEmptyMessage(3);
                            LogUtil.e(TAG, "try reconnect !");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private UnlockHelper getSelf() {
        return this;
    }
}
