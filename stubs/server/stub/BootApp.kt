// The start command's boot class (README): starts the back-end stand-in on this machine, boots the app in
// Robolectric the way Android does (the manifest's Application, then its launcher) and prints each screen.
package stub

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.sysarel.zhongtian.BuildConfig
import com.sysarel.ztowner.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.BackendServer
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BootApp {
    @Test
    fun start() {
        val server = BackendServer.start(URI(BuildConfig.SERVER_URL).port)
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("application: ${app.javaClass.name}")
        for (step in 1..3) {
            val activity = launch(intent)
            println("screen: ${activity.javaClass.simpleName}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
                println("dialog: ${it.javaClass.simpleName}, accepted")
                it.dialog?.findViewById<View>(R.id.tv_ok)?.performClick()
            }
            intent = nextScreen(activity) ?: break
        }
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun nextScreen(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }
}
