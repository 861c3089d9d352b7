/*
 * Checks how server answers and failures become HttpResult values for AppViewModel and
 * SimpleSubscriber. An unknown token yields status 700 and one "action_token_invalid" broadcast,
 * and an IOException yields the network error text. A stopped server yields 102, and a ViewModel
 * cleared before its reply never receives it. Each test gets a fresh server from the Backend rule.
 */
package com.sysarel.zhongtian.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.ztowner.Backend
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SimpleSubscriberTest {
    @get:Rule val backend = Backend()
    private val app get() = ZTApplication.instance

    @Test
    fun tokenHeaderOpensTheServiceAndAnUnknownTokenIsBroadcast() {
        var invalid = 0
        // Registered before the request so that the broadcast sent with the 700 reply is counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { invalid++ }
        }, IntentFilter("action_token_invalid"))
        val vm = AppViewModel()

        // The stored token is one the server does not know, so the request is rejected.
        app.putString("token", "unknown")
        vm.getRongToken(1)
        Backend.idleUntil { vm.tokenResult.value != null }
        assertEquals(700, vm.tokenResult.value!!.status)
        assertEquals("token过期，请重新登录", vm.tokenResult.value!!.msg)
        assertEquals(1, invalid)

        backend.signIn()
        // Cleared so that the wait below ends on the new reply and not on the old 700 one.
        vm.tokenResult.value = null
        vm.getRongToken(1)
        Backend.idleUntil { vm.tokenResult.value != null }
        assertEquals(200, vm.tokenResult.value!!.status)
        assertEquals("im-10001", vm.tokenResult.value!!.data!!["token"].asString)
        // Still 1, because a successful reply sends no further broadcast.
        assertEquals(1, invalid)
    }

    @Test
    fun unreachableServerGivesTheNetworkErrorText() {
        val result = arrayListOf<HttpResult<Any>>()
        // onError is called directly, so no request is made; the callback collects the single
        // result.
        SimpleSubscriber<Any>().apply { callback { result.add(it) } }.onError(java.io.IOException("down"))
        assertEquals(app.getString(com.sysarel.zhongtian.R.string.network_connect_error_try_again_later), result.single().msg)
    }

    @Test
    fun aRefusedConnectionHasItsOwnCodeAndAnUnansweredRequestFailsQuietly() {
        val unhandled = arrayListOf<Throwable>()
        // Collects errors that RxJava would otherwise pass to its default handler; the finally
        // block restores the default for other tests.
        RxJavaPlugins.setErrorHandler { unhandled.add(it) }
        try {
            // With the server stopped, connections are refused, which the model reports as status
            // 102.
            backend.server.stop()
            val vm = AppViewModel()
            vm.getRongToken(1)
            Backend.idleUntil { vm.tokenResult.value != null }
            assertEquals(102, vm.tokenResult.value!!.status)

            // a request whose answer no one reads (as a read or share report) fails without crashing the app
            val done = AtomicBoolean()
            vm.request(ImRongHelper.getInstance().appService().getToken(1).doFinally { done.set(true) })
            Backend.idleUntil { done.get() }
            // Runs anything posted to the main thread after the stream ended, so a late error
            // would reach unhandled before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), unhandled)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun aClearedModelGetsNoAnswer() {
        backend.signIn()
        val screen = ViewModelStore()
        val vm = ViewModelProvider(screen, ViewModelProvider.NewInstanceFactory()).get(AppViewModel::class.java)
        vm.getRongToken(1)
        // Clearing the store clears vm, which must then ignore its pending reply.
        screen.clear() // the screen is gone
        val next = AppViewModel()
        next.getRongToken(1)
        Backend.idleUntil { next.tokenResult.value != null }
        // Once next's reply has arrived, vm's would have arrived too; the extra idling lets any
        // late main-thread post land before the null check.
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertNull(vm.tokenResult.value)
    }
}

