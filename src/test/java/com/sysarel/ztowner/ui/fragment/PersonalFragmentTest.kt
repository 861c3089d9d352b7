/*
 * Robolectric tests drive the owner's personal page and the screens it opens against the server
 * held by the Backend rule. They cover the daily sign-in and its points record, paging of the
 * points detail list, a refused second sign-in, a status query that fails after the server stops,
 * and logout from settings. personal() is the shared start for three of the tests. It signs in,
 * shows a PersonalFragment, waits for 100 points and checks that zero activities are shown.
 * Activities the page starts are read off the host's Robolectric shadow and then launched with
 * start, so each screen receives the intent the code under test built.
 */
package com.sysarel.ztowner.ui.fragment

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.extension.putString
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.show
import com.sysarel.ztowner.adapter.ScoreAdapter
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.dialog.SignSuccessDialog
import com.sysarel.ztowner.entity.ScoreEntity
import com.sysarel.ztowner.ui.activity.IntegralDetailsActivity
import com.sysarel.ztowner.ui.activity.LoginActivity
import com.sysarel.ztowner.ui.activity.MainActivity
import com.sysarel.ztowner.ui.activity.PreferenceActivity
import com.sysarel.ztowner.ui.viewmodel.AccountViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PersonalFragmentTest {
    @get:Rule val backend = Backend()

    /**
     * Collects the text of every TextView under a view, depth first in child order, so a row's
     * texts can be checked without knowing their ids; views that are neither groups nor TextViews
     * add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    private fun personal(): Pair<AppCompatActivity, PersonalFragment> {
        // Signing in comes before show, so the fragment is created with an account already signed
        // in.
        backend.signIn()
        val fragment = PersonalFragment()
        val host = show(fragment)
        val integral = fragment.requireView().findViewById<TextView>(R.id.tv_integral)
        // Only the leading number is checked, so anything after it in the text doesn't matter; 100
        // is the account's starting balance.
        Backend.idleUntil { integral.text.startsWith("100") }
        // The activity count is the format string filled with "0", not a bare number, so the
        // expected text is built the same way.
        assertEquals(fragment.getString(R.string.activity_format, "0"), fragment.requireView().findViewById<TextView>(R.id.tv_activities).text.toString())
        return host to fragment
    }

    @Test
    fun signInAddsPointsAndTheDetailListsTheRecord() {
        val (host, fragment) = personal()
        val view = fragment.requireView()
        view.findViewById<View>(R.id.tv_signin).performClick()
        // Both the success dialog and the new total are awaited: 100 plus the 10 for signing in
        // gives 110.
        Backend.idleUntil { fragment.childFragmentManager.fragments.any { it is SignSuccessDialog } }
        Backend.idleUntil { view.findViewById<TextView>(R.id.tv_integral).text.startsWith("110") }
        assertEquals("已签到", view.findViewById<TextView>(R.id.tv_signin).text.toString())
        // The button is disabled as well as relabelled, so the same fragment can't send the
        // sign-in twice.
        assertFalse(view.findViewById<View>(R.id.tv_signin).isEnabled)

        view.findViewById<View>(R.id.tv_integral).performClick()
        // nextStartedActivity takes the intent the click started, and start launches it, so the
        // detail page sees the same extras the fragment put in.
        val detail = shadowOf(host).nextStartedActivity
        assertEquals(IntegralDetailsActivity::class.java.name, detail.component!!.className)
        val details = start<IntegralDetailsActivity>(detail)
        assertEquals("110", details.findViewById<TextView>(R.id.tv_score).text.toString())
        val list = details.findViewById<ViewGroup>(R.id.rv_score)
        // Two rows are expected: the opening record and the new sign-in record.
        Backend.idleUntil { list.childCount == 2 }
        // The filter keeps only the title and the signed amount, so the row's time and any other
        // text don't affect the check; row 0 holding the sign-in shows the newest record comes
        // first.
        assertEquals(listOf("每日签到", "+10"), texts(list.getChildAt(0)).filter { it == "每日签到" || it.startsWith("+") })
    }

    @Test
    fun pointsDetailsLoadPageAfterPageAndEachRowShowsItsOwnTime() {
        backend.signIn()
        // 45 sends plus the opening record make 46 records, so at 20 a page the list grows 20, 40,
        // 46, with 6 on the last page.
        repeat(45) { OwnerApp.instance.ztServer.sendScore("10002", "1").blockingFirst() } // 46 records with the first 100
        val details = start<IntegralDetailsActivity>(null)
        val list = details.findViewById<RecyclerView>(R.id.rv_score)
        val scores = list.adapter as ScoreAdapter
        Backend.idleUntil { scores.data.size == 20 }
        val refresh = details.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // Each pass makes one pull up and waits for the next total: 20 to 40, then 40 to 46.
        for (pages in listOf(40, 46)) {
            // measure(0, 0) passes UNSPECIFIED specs, and the tall layout lets every loaded row be
            // placed.
            list.measure(0, 0); list.layout(0, 0, 1080, 100_000) // all rows shown: the list is at its end
            // Down at y 900 and up at y 100 is an 800-pixel upward drag, the gesture that asks for
            // the next page.
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 900f, 0))
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f, 100f, 0))
            Backend.idleUntil { scores.data.size == pages }
        }

        // a record without a time, bound into a row that showed one
        scores.setNewData(listOf(ScoreEntity("补录积分", "", 5)))
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // An empty time must clear the text, not leave the previous record's time in the reused
        // row.
        assertEquals("", list.getChildAt(0).findViewById<TextView>(R.id.tv_time).text.toString())
    }

    @Test
    fun aSecondSignInTheSameDayIsRefused() {
        val (_, fragment) = personal()
        // The server now counts today as signed, while the fragment still shows an enabled button
        // from its earlier load.
        OwnerApp.instance.ownerServer.signIn().blockingFirst() // signed in elsewhere meanwhile
        fragment.requireView().findViewById<View>(R.id.tv_signin).performClick()
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "今日已签到" }
        // The refusal shows only as a toast; no success dialog is added.
        assertTrue(fragment.childFragmentManager.fragments.none { it is SignSuccessDialog })
    }

    @Test
    fun thePoolWithoutAHouseReportsAFailedStatusQuery() {
        backend.signIn("13900000003")
        val main = start<MainActivity>(null)
        main.findViewById<View>(R.id.rb_personal).performClick()
        // Running the main looper lets the tab switch take effect before the view model is read.
        shadowOf(Looper.getMainLooper()).idle()
        val status = ViewModelProviders.of(main).get(AccountViewModel::class.java)
        // Waiting for the first integral query to finish means that stopping the server next can
        // fail only the status query.
        Backend.idleUntil { status.queryIntegralModel.value != null }
        backend.server.stop() // the network drops
        main.findViewById<View>(R.id.tv_fuck_pool).performClick()
        // ownerStatusModel receives a value even when the request fails, and the toast then
        // carries the shared module's network error string.
        Backend.idleUntil { status.ownerStatusModel.value != null }
        assertEquals(main.getString(com.sysarel.zhongtian.R.string.network_connect_error_try_again_later), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutInSettingsClearsTheTokenAndShowsLogin() {
        val (host, fragment) = personal()
        fragment.requireView().findViewById<View>(R.id.tv_preference).performClick()
        // nextStartedActivityForResult keeps the request code along with the intent, so the same
        // intent can be answered with receiveResult below.
        val settings = shadowOf(host).nextStartedActivityForResult
        assertEquals(PreferenceActivity::class.java.name, settings.intent.component!!.className)
        val preference = start<PreferenceActivity>(settings.intent)
        preference.findViewById<View>(R.id.tv_logout).performClick()
        assertTrue(preference.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(preference).resultCode)
        // Delivering RESULT_OK to the host stands in for the settings screen returning, and the
        // looper idle lets the host's result handling run.
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // An empty token means it was removed or blanked, since "" is also the default for a
        // missing key.
        assertEquals("", host.getString("token", ""))
        assertEquals(LoginActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Login is started and the host finishes, so back can't return to the signed-out page.
        assertTrue(host.isFinishing)
    }
}
