/*
 * Checks MainActivity's tab switching and its reaction to a rejected token. shown() picks the one
 * BaseFragment that is added and not hidden, so single() fails whenever a switch leaves none or
 * two of them visible. The first test clicks every tab in turn. It then redelivers the activity
 * with isGoShop through newIntent, which must land on the privilege tab. The second test plants a
 * stale token and expects LoginActivity to be queued, the token to be cleared and the screen to
 * finish.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.extension.putString
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.nextStarted
import com.sysarel.ztowner.ui.fragment.DiscoverFragment
import com.sysarel.ztowner.ui.fragment.FriendFragment
import com.sysarel.ztowner.ui.fragment.HomeFragment
import com.sysarel.ztowner.ui.fragment.PersonalFragment
import com.sysarel.ztowner.ui.shop.PrivilegeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val backend = Backend()

    private fun MainActivity.shown(): Class<*> =
        supportFragmentManager.fragments.single { it is BaseFragment && it.isAdded && !it.isHidden }.javaClass

    @Test
    fun eachTabShowsItsFragment() {
        backend.signIn()
        // setup() takes the activity through create, start and resume, so the fragments exist
        // before the discover tab is checked.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(DiscoverFragment::class.java, activity.shown())
        mapOf<Int, Class<out Fragment>>(
            R.id.rb_friend to FriendFragment::class.java, R.id.rb_home to HomeFragment::class.java,
            R.id.rb_privilege to PrivilegeFragment::class.java, R.id.rb_personal to PersonalFragment::class.java,
            R.id.rb_discover to DiscoverFragment::class.java
        ).forEach { (tab, fragment) ->
            activity.findViewById<RadioButton>(tab).performClick()
            // Idling the main looper runs the pending fragment transaction before the visible
            // fragment is read.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(fragment, activity.shown())
        }
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("isGoShop", true))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(PrivilegeFragment::class.java, activity.shown())
    }

    @Test
    fun anExpiredTokenSendsTheUserBackToLogin() {
        backend.signIn()
        // The stale token goes into the Robolectric application and into OwnerApp.instance, which
        // is where the request token header is read from. The set holds them once if they are the
        // same object.
        for (app in setOf(org.robolectric.RuntimeEnvironment.getApplication(), com.sysarel.ztowner.app.OwnerApp.instance)) app.putString("token", "stale")
        val activity = start<MainActivity>(null)
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        // With "" as the default, a removed token and one reset to empty both read as "".
        assertEquals("", activity.getString("token", ""))
        assertTrue(activity.isFinishing)
    }
}
