/*
 * Wraps an UnlockHelper created for the given activity and forwards init, scanning, unlocking and
 * release calls to it unchanged.
 */
package com.sysarel.zhongtian.helper

import android.app.Activity
import com.welbefen.opendoor.UnLockCallBack
import com.welbefen.opendoor.UnlockHelper

class OpenDoorHelper(val activity: Activity) {
    private var unlockHelper: UnlockHelper = UnlockHelper(activity)

    fun init() = unlockHelper.init()

    fun startBleScan() = unlockHelper.startBleScan()

    fun unlock(codes: Array<String>) = unlockHelper.unLock(codes)

    fun release() = unlockHelper.release()

    /**
     * Adapts a Kotlin lambda to the UnLockCallBack interface and passes each integer result
     * straight through.
     */
    fun setUnlockListener(callback: (Int) -> Unit) {
        unlockHelper.setOnUnlockListener(object : UnLockCallBack {
            override fun onUnlockResult(result: Int) {
                callback(result)
            }
        })
    }
}
