/*
 * Drives the launch screen under Robolectric against the Backend rule, and each test after the
 * notification one starts SplashActivity and idles two seconds before accepting the policy dialog.
 * The tests then check where the flow goes: to login, to the policy web page, to the update dialog
 * with its storage permission and install step, or to the settings update check. Releases are
 * published on backend.server before the screen starts, so the version check sees them. The dialog
 * helpers expect exactly one dialog of the asked type among the activity's fragments. One test
 * resets the notification singleton by reflection to act like a new process.
 */
package com.sysarel.ztowner.ui.activity

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.garbenor.download.utils.notification.MessageNoticeManager
import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.BaseDialog
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.dialog.PolicyDialog
import com.sysarel.zhongtian.extension.getBoolean
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule val backend = Backend()

    /**
     * Advancing the main looper by two seconds runs work the activity posted up to then; the tests
     * look for the policy dialog only after this, and dialog() fails if it is not there yet.
     */
    private fun splash(): SplashActivity {
        val activity = start<SplashActivity>(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity
    }

    /**
     * single() throws when there is no dialog of type T or more than one, so a missing or doubled
     * dialog fails the test.
     */
    private inline fun <reified T : BaseDialog> SplashActivity.dialog() =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * dialog!! requires the fragment's Dialog to exist, that is, the dialog is showing; the view
     * is looked up inside that Dialog, not the activity.
     */
    private fun BaseDialog.click(id: Int) = dialog!!.findViewById<View>(id).performClick()

    /** Publishes [version] on the stand-in with its bulletin and a small apk. */
    private fun release(version: String, forced: Int, bulletin: String) = backend.server.release(JsonObject().apply {
        // forcedUpdate is 1 in the forced cases and 0 in the optional one; fileUrl embeds the
        // version, e.g. files/owner-1.0.99.apk for version 1.0.99.
        addProperty("type", 1); addProperty("forcedUpdate", forced); addProperty("versionCode", version)
        addProperty("versionBulletin", bulletin); addProperty("fileUrl", "files/owner-$version.apk")
    }, "apk".toByteArray())

    @Test
    fun agreedPolicyThenVersionCheckLeadsANewUserToLogin() {
        val activity = splash()
        // With no release published, confirming the policy both stores the agreement and lets a
        // user who is not signed in move on to login.
        activity.dialog<PolicyDialog>().click(R.id.tv_ok)
        // The default false makes this fail if the key was never written.
        assertTrue(activity.getBoolean("agree_app_policy", false))
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyLinkOpensThePolicyPageByKey() {
        val activity = splash()
        val content = activity.dialog<PolicyDialog>().dialog!!.findViewById<TextView>(R.id.tv_content).text as Spanned
        // The policy text must carry exactly one link; calling its onClick directly skips
        // hit-testing inside the text.
        content.getSpans(0, content.length, ClickableSpan::class.java).single().onClick(View(activity))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("privacyPolicy", page.getStringExtra("key"))
    }

    @Test
    fun forcedUpdateDownloadsOnceStorageIsGrantedThenInstalls() {
        // Published before the splash starts so the first version check finds it.
        release("1.0.99", 1, "必须升级")
        val activity = splash()
        activity.dialog<PolicyDialog>().click(R.id.tv_ok)
        // The update dialog only appears after the version check replies, so the test idles until
        // an AlertDialog is among the fragments.
        Backend.idleUntil { activity.supportFragmentManager.fragments.any { it is AlertDialog } }
        activity.dialog<AlertDialog>().click(R.id.tv_ok)
        // Robolectric records a runtime permission request as a started activity with this action;
        // reading it removes it from the queue, so nextStarted below sees the install intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // Robolectric does not answer permission requests, so the grant is handed back by hand;
        // only then does the download start.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val install = nextStarted(activity)
        // Either an ACTION_VIEW intent or an unknown-app-sources settings intent is accepted as
        // the install step.
        assertTrue(install.action, install.action == Intent.ACTION_VIEW || install.action!!.contains("UNKNOWN_APP_SOURCES"))
        // A forced update keeps the splash open rather than moving on.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun updateNoticesCancelBeforeAnyIsBuiltAndAnEarlierOneStaysTappable() {
        val app = RuntimeEnvironment.getApplication()
        // as in a new process: no notice built yet, so cancelling has nothing to do
        MessageNoticeManager::class.java.getDeclaredField("messageNoticeManager").apply { isAccessible = true }.set(null, null)
        MessageNoticeManager.getInstance().cancel(1)
        MessageNoticeManager.getInstance().makeNotification(app, "版本更新", "下载完成", "版本更新", 1)
        MessageNoticeManager.getInstance().makeNotification(app, "版本更新", "下载失败", "版本更新", 2)
        // Posting notice 2 must leave notice 1's content intent uncancelled, so tapping the
        // earlier notice still works.
        val earlier = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertFalse(shadowOf(earlier.contentIntent).isCanceled)
    }

    @Test
    fun aReleaseIsNewerByItsNumbersNotItsText() {
        // installed 1.0.36: a forced 1.0.100 is newer, though it sorts before 1.0.36 as text
        release("1.0.100", 1, "必须升级")
        // There is no assert: reaching the update dialog is the pass condition for each release.
        val activity = splash()
        activity.dialog<PolicyDialog>().click(R.id.tv_ok)
        Backend.idleUntil { activity.supportFragmentManager.fragments.any { it is AlertDialog } }

        // in the settings 1.0.36.1 is newer too, though it only adds a number
        release("1.0.36.1", 0, "优化体验")
        // The settings screen runs its own check on tapping tv_update; forced 0 makes this one
        // optional.
        val settings = start<PreferenceActivity>(null)
        settings.findViewById<View>(R.id.tv_update).performClick()
        Backend.idleUntil { settings.supportFragmentManager.fragments.any { it is AlertDialog } }
    }
}
