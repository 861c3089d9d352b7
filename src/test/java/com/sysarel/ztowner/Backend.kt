package com.sysarel.ztowner

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.sysarel.zhongtian.BuildConfig
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.extension.putString
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.UserEntity
import com.sysarel.ztowner.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer
import java.net.URI

/** A fresh back-end stand-in at the app's server address for each test. */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        // The server must listen on the port of BuildConfig.SERVER_URL so the app's own client
        // reaches it.
        server = BackendServer.start(URI(BuildConfig.SERVER_URL).port)
    }

    override fun after() {
        // answers still on their way land in this test, not in the next test's setup
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        server.stop()
    }

    /** Signs [phone] in through the app's own services and stores token and user as LoginActivity does. */
    fun signIn(phone: String = "13800000001"): UserEntity {
        val app = OwnerApp.instance
        // Order matters: the code is requested through the app before authCodeFor asks the server
        // for it.
        app.ztServer.obtainAuthCode(phone).blockingFirst()
        val login = app.ownerServer.login(phone, server.authCodeFor(phone)).blockingFirst()
        // OwnerApp.instance (and its token header) keeps the JVM's first application: store in both
        for (context in setOf(app, ZTApplication.instance)) {
            context.putString("token", login.str!!)
            context.putString("user", Gson().toJson(login.data))
        }
        return login.data!!
    }

    companion object {
        /** Runs the main looper until [done], while the app's requests go to the server. */
        fun idleUntil(done: () -> Boolean) {
            // Gives up after 10 s. Each round sleeps 20 ms so server threads can answer, then runs
            // the main looper.
            val end = System.currentTimeMillis() + 10_000
            while (!done()) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}

/** Builds and starts [T] with [intent], as the system does for a started screen; an intent naming a screen must name [T]. */
inline fun <reified T : Activity> start(intent: Intent?): T {
    // A null intent, or one with no component, skips the check.
    intent?.component?.let { assertEquals(T::class.java.name, it.className) }
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Waits for the next screen [from] starts, passing over the system's permission prompts, while the app's requests go to the server. */
fun nextStarted(from: Activity): Intent {
    var next: Intent? = null
    // Permission-request intents are skipped; the first other started screen is returned.
    Backend.idleUntil { shadowOf(from).nextStartedActivity?.takeIf { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }?.also { next = it } != null }
    return next!!
}

/** Shows [fragment] in a plain activity in the app's theme, as a tab of the main screen, and returns that activity. */
fun show(fragment: Fragment): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // The theme is set before setup so that the views inflate in the app's theme.
    controller.get().setTheme(R.style.AppTheme)
    // commitNow adds the fragment at once, so its view exists when this returns.
    return controller.setup().get().also { it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow() }
}

/** Hands [resp] to the app's WXEntryActivity as the WeChat app does when it answers [from]'s request. */
fun answerFromWeiXin(from: Activity, resp: BaseResp) {
    MMessageActV2.send(from, MMessageActV2.Args().apply {
        targetPkgName = from.packageName
        targetClassName = WXEntryActivity::class.java.name
        content = "weixin://sendresp"
        bundle = Bundle().also { resp.toBundle(it) }.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
    })
    // Takes the intent from the start queue and builds its activity, as the system would start it.
    Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(from).nextStartedActivity).setup()
}

/** Lays the list out at a phone's size and clicks the row at [position]. */
fun RecyclerView.clickItem(position: Int) {
    // measure(0, 0) means unspecified size. Laying out at 1080x1920 creates row views, so the
    // holder below is not null.
    measure(0, 0); layout(0, 0, 1080, 1920)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
