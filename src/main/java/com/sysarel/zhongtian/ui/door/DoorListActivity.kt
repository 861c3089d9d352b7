/*
 * Lists the doors of a property and opens them. Three DoorViewModel queries feed three observers.
 * The list fills the adapter, a tap fetches that door's Bluetooth codes and hands them to
 * OpenDoorHelper, and the QR button fetches a code that is drawn as a 480×480 image. showLoading
 * is called before each query. The list and QR observers dismiss it when the reply arrives, and
 * the Bluetooth path dismisses it on an empty or failed reply or else in the unlock listener.
 * OpenDoorHelper is initialised in onCreate and released in onDestroy.
 */
package com.sysarel.zhongtian.ui.door

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.adapter.DoorListAdapter
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.OpenDoorHelper
import com.sysarel.zhongtian.net.DoorViewModel
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.welbefen.opendoor.UnLockCallBack

/**
 * Lists the doors of the property given by the "propertyId" extra ("propertyName" is the title);
 * tapping a door fetches its Bluetooth codes and unlocks it; the bottom button shows the property's QR open code.
 */
class DoorListActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_door_list

    private val doorViewModel by lazy { ViewModelProviders.of(this).get(DoorViewModel::class.java) }
    private val doorListAdapter by lazy { DoorListAdapter() }
    private val openDoorHelper by lazy { OpenDoorHelper(this) }
    /**
     * Holds the result of openDoorHelper.init(); taps are refused while it is false.
     */
    private var bleReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).apply {
            setText(intent.getStringExtra("propertyName"))
            setNavigationOnClickListener { finish() }
        }
        findViewById<RecyclerView>(R.id.rv_door).apply {
            layoutManager = LinearLayoutManager(this@DoorListActivity)
            adapter = doorListAdapter
        }

        bleReady = openDoorHelper.init()
        // Called with the unlock result code; it ends the loading started by the tap.
        openDoorHelper.setUnlockListener {
            dismissLoading()
            Toast.makeText(this, unlockMessage(it), Toast.LENGTH_SHORT).show()
        }

        doorListAdapter.setOnItemClickListener { _, _, position ->
            if (!bleReady) {
                Toast.makeText(this, "当前设备不支持蓝牙开门", Toast.LENGTH_SHORT).show()
                return@setOnItemClickListener
            }
            showLoading()
            // A door without an id is queried with "".
            doorViewModel.queryBlueOpenDoorModel(doorListAdapter.data[position].id ?: "")
        }

        doorViewModel.doorListModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                doorListAdapter.setNewData(it.data)
            } else {
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        doorViewModel.blueOpenDoorModel.observe(this, Observer {
            // Null codes and empty strings are dropped, so codes "A", null and "" leave ["A"].
            val codes = it.data?.mapNotNull { door -> door.bluetooth_code }?.filter { code -> code.isNotEmpty() }
            // Both failure cases end the loading here. When it succeeds, the loading stays until
            // the unlock listener reports a result.
            if (it.status != Constants.RESPONSE_OK || codes.isNullOrEmpty()) {
                dismissLoading()
                // A server error shows its msg, and a successful reply with no codes shows the
                // no-code message.
                Toast.makeText(this, if (it.status != Constants.RESPONSE_OK) it.msg ?: "" else "暂无开门码", Toast.LENGTH_SHORT).show()
                return@Observer
            }
            // The scan finds the door controller; unlock connects to it once found.
            openDoorHelper.startBleScan()
            openDoorHelper.unlock(codes.toTypedArray())
        })

        findViewById<View>(R.id.tv_qr_open).setOnClickListener {
            showLoading()
            doorViewModel.queryQrOpenDoorModel(intent.getStringExtra("propertyId") ?: "")
        }
        doorViewModel.qrOpenDoorModel.observe(this, Observer {
            dismissLoading()
            val code = it.data?.code_code
            if (it.status != Constants.RESPONSE_OK || code.isNullOrEmpty()) {
                // Same choice as above: the server's msg for an error, and the no-code message for
                // an empty code.
                Toast.makeText(this, if (it.status != Constants.RESPONSE_OK) it.msg ?: "" else "暂无开门码", Toast.LENGTH_SHORT).show()
                return@Observer
            }
            findViewById<ImageView>(R.id.iv_qr_code).apply {
                // No logo is placed in the middle of the QR image.
                setImageBitmap(CodeUtils.createImage(code, 480, 480, null))
                visibility = View.VISIBLE
            }
        })

        showLoading()
        // Starts the first load; the list observer dismisses the loading.
        doorViewModel.queryDoorListModel(intent.getStringExtra("propertyId") ?: "")
    }

    /**
     * Turns the unlock result codes into messages. The two device-not-found codes share one
     * message, and any other code means a general failure.
     */
    private fun unlockMessage(result: Int) = when (result) {
        UnLockCallBack.UNLOCK_SUCCEED -> "开门成功"
        UnLockCallBack.CODE_OVERDUE -> "开门码已过期"
        UnLockCallBack.CODE_NOT_EXIST -> "开门码不存在"
        UnLockCallBack.DEV_NOT_FOUND, UnLockCallBack.NO_TARGET_DEV -> "附近未发现门禁设备"
        UnLockCallBack.SEND_TIME_OUT -> "开门超时，请重试"
        else -> "开门失败"
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the activity is still in place.
        openDoorHelper.release()
        super.onDestroy()
    }
}
