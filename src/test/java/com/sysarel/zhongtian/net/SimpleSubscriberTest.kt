package com.sysarel.zhongtian.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.extension.putString
import com.sysarel.ztowner.Backend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimpleSubscriberTest {
    @get:Rule val backend = Backend()
    private val app get() = ZTApplication.instance

    @Test
    fun tokenHeaderOpensTheServiceAndAnUnknownTokenIsBroadcast() {
        var invalid = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { invalid++ }
        }, IntentFilter("action_token_invalid"))
        val vm = AppViewModel()

        app.putString("token", "unknown")
        vm.getRongToken(1)
        Backend.idleUntil { vm.tokenResult.value != null }
        assertEquals(700, vm.tokenResult.value!!.status)
        assertEquals("token过期，请重新登录", vm.tokenResult.value!!.msg)
        assertEquals(1, invalid)

        backend.signIn()
        vm.tokenResult.value = null
        vm.getRongToken(1)
        Backend.idleUntil { vm.tokenResult.value != null }
        assertEquals(200, vm.tokenResult.value!!.status)
        assertEquals("im-10001", vm.tokenResult.value!!.data!!["token"].asString)
        assertEquals(1, invalid)
    }

    @Test
    fun unreachableServerGivesTheNetworkErrorText() {
        val result = arrayListOf<HttpResult<Any>>()
        SimpleSubscriber<Any>().apply { callback { result.add(it) } }.onError(java.io.IOException("down"))
        assertEquals(app.getString(com.sysarel.zhongtian.R.string.network_connect_error_try_again_later), result.single().msg)
    }
}

