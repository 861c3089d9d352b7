/*
 * Runs the door screen and OpenDoorHelper under Robolectric. The door list and QR code come from
 * the server, hostCode is read from manufacturer data, and unlocks run against a shadowed
 * controller. Door drives that controller: found hands one scan result to the helper's only scan
 * callback, and unlock connects, supplies a service, records each written packet and notifies
 * success. The helper needs startBleScan and unlock before a scan result arrives.
 */
package com.sysarel.zhongtian.ui.door

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.adapter.DoorListAdapter
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.zhongtian.helper.OpenDoorHelper
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.start
import com.sysarel.ztowner.clickItem
import com.welbefen.opendoor.ScanRecordData
import com.welbefen.opendoor.ScannedDevice
import com.welbefen.opendoor.UnLockCallBack
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DoorListActivityTest {
    @get:Rule val backend = Backend()

    @Test
    fun doorsComeFromTheServerAndTheQrOpenCodeIsShown() {
        backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), DoorListActivity::class.java)
            .putExtra("propertyId", "1").putExtra("propertyName", "示例花园")
        val activity = start<DoorListActivity>(intent)
        val list = activity.findViewById<RecyclerView>(R.id.rv_door)
        val adapter = list.adapter as DoorListAdapter
        Backend.idleUntil { adapter.data.isNotEmpty() }
        assertEquals(listOf("小区东门", "1栋1单元门"), adapter.data.map { it.name })

        list.clickItem(0)

        // a quick double tap shows one loading dialog
        activity.findViewById<View>(R.id.tv_qr_open).performClick()
        activity.findViewById<View>(R.id.tv_qr_open).performClick()
        val qr = activity.findViewById<ImageView>(R.id.iv_qr_code)
        Backend.idleUntil { qr.visibility == View.VISIBLE }
        // 480 is the expected pixel width of the generated code bitmap.
        assertEquals(480, (qr.drawable as BitmapDrawable).bitmap.width)

        // a divider colour set on the toolbar is drawn along its bottom edge
        val toolbar = activity.findViewById<SimpleToolbar>(R.id.simpleToolbar)
        toolbar.setDividerColor(Color.RED)
        val canvas = Canvas()
        toolbar.draw(canvas)
        // The shadow canvas records draw calls, so the last rectangle's paint shows the divider
        // colour.
        assertEquals(Color.RED, shadowOf(canvas).lastDrawnRect.paint.color)
    }

    @Test
    fun controllerHostCodeKeepsTwoDigitsForTheLeadByte() {
        val record = ScanRecordData().apply { manufacturerData = byteArrayOf(0x01, 0x2A, 0, 0x80.toByte(), 0) }
        // Worked case: the bytes 01 2A 00 80 00 give "012a80", the hex of bytes 0, 1 and 3, so a
        // lead byte below 0x10 keeps its zero.
        assertEquals("012a80", ScannedDevice(null, record).hostCode)
    }

    @Test
    fun onlyTheLastCodeEndsTheSendAndStaleBuildingsDoNotStopALaterUnlock() {
        val door = Door()
        // a controller without building code: the codes go in order, the end flag on the last only
        assertEquals(listOf(0, 1), door.unlock(arrayOf(code(1) + "0102", code(2)), null).map { it[0].toInt() })
        assertEquals(listOf(UnLockCallBack.UNLOCK_SUCCEED), door.results)
        // then a plain code at a building's controller is sent, not held back by the earlier building
        assertEquals(listOf(1), door.unlock(arrayOf(code(3)), byteArrayOf(0x01, 0x02, 0, 0, 0)).map { it[0].toInt() })
        door.helper.release()
    }

    @Test
    fun aControllerThatMissedTheConnectIsConnectedAgainWhenFoundStronger() {
        val door = Door()
        door.helper.startBleScan()
        door.helper.unlock(arrayOf(code(1)))
        door.found(-70)
        Backend.idleUntil { door.gatts().size == 1 }
        // After a weak report opens one unanswered connection, three seconds of main-looper time
        // pass; the stronger report must then open a second connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        door.found(-50)
        Backend.idleUntil { door.gatts().size == 2 }
        door.helper.release()
    }

    /**
     * Seventeen bytes all equal to n, in URL-safe Base64 without padding or line break: 136 bits
     * give 23 characters.
     */
    private fun code(n: Int) = Base64.encodeToString(ByteArray(17) { n.toByte() }, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /** The door screen's open-door helper and a door controller near it that echoes each write. */
    private class Door {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val device: BluetoothDevice = adapter.getRemoteDevice("00:11:22:33:44:55")
        val results = mutableListOf<Int>()
        val helper: OpenDoorHelper

        init {
            // The package claims BLE support and the shadow adapter reports STATE_ON before the
            // helper is built and init runs.
            shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
            shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
            shadowOf(device).setName("AjbBle")
            helper = OpenDoorHelper(activity).apply { init(); setUnlockListener { results += it } }
        }

        fun gatts(): List<BluetoothGatt> = shadowOf(device).bluetoothGatts

        /** Once the helper's "ble" thread has handled what it was sent, the scan reports the controller advertising [manufacturer] data (none when null). */
        fun found(rssi: Int, manufacturer: ByteArray? = null) {
            // Idles each live looper on a thread named "ble" so the helper's queued work has run;
            // single then requires exactly one registered scan callback.
            ShadowLooper.getAllLoopers().filter { it.thread.name == "ble" && it.thread.isAlive }.forEach { shadowOf(it).idle() }
            val scanner = shadowOf(adapter.bluetoothLeScanner)
            // The raw record is one AD structure whose length byte counts the 0xFF type byte plus
            // the data. Five data bytes therefore give 06 FF and then the five bytes, and null
            // gives an empty record.
            val bytes = if (manufacturer == null) byteArrayOf() else byteArrayOf((manufacturer.size + 1).toByte(), 0xFF.toByte()) + manufacturer
            scanner.scanCallbacks.single().onScanResult(1, ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, 0))
        }

        /** Unlocks [codes] at the controller, which answers success; returns the packets it was sent. */
        fun unlock(codes: Array<String>, manufacturer: ByteArray?): List<ByteArray> {
            val sent = mutableListOf<ByteArray>()
            // Both gatts and results grow by one per unlock at this Door, so done is the count
            // expected once this unlock has connected and reported.
            val done = results.size + 1
            helper.startBleScan()
            helper.unlock(codes)
            found(-60, manufacturer)
            Backend.idleUntil { gatts().size == done }
            val gatt = gatts().last()
            val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            val write = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
            val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
            service.addCharacteristic(write); service.addCharacteristic(notify)
            // The helper's own callback is kept and wrapped, so every write is recorded before
            // being passed on.
            val app = shadowOf(gatt).gattCallback
            shadowOf(gatt).apply { addDiscoverableService(service); allowCharacteristicNotification(notify) }
            shadowOf(gatt).gattCallback = object : BluetoothGattCallback() {
                override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                    // Copied because the characteristic's value array can be replaced for the next
                    // packet.
                    sent += c.value.copyOf()
                    app.onCharacteristicWrite(g, c, status)
                }
            }
            app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
            // Each pass advances the main looper by 100 ms so the helper's delayed steps can run,
            // until one packet per code has been written.
            Backend.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); sent.size == codes.size }
            notify.value = byteArrayOf(0, 0, 1)
            // The notified value 00 00 01 is the controller's answer; the test expects it to end
            // in one listener result.
            app.onCharacteristicChanged(gatt, notify)
            Backend.idleUntil { results.size == done }
            return sent
        }
    }
}
