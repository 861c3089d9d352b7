package com.sysarel.ztowner

import android.os.Looper
import com.sysarel.zhongtian.BuildConfig
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer
import java.net.URI

/** A fresh back-end stand-in at the app's server address for each test. */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer.start(URI(BuildConfig.SERVER_URL).port)
    }

    override fun after() = server.stop()

    companion object {
        /** Runs the main looper until [done], while the app's requests go to the server. */
        fun idleUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
