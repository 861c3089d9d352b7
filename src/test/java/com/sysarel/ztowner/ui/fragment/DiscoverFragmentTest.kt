/*
 * Tests the discover tab of MainActivity and the screens around it against the Backend rule.
 * Covered are the current house, banner and sub-tabs after sign-in and location, and the chat
 * contacts that follow that house. It also covers the verification prompt for a user without a
 * house, reverse geocoding in HouseViewModel, and how the news list ends its load-more. locateAt
 * sets up a GPS fix with permission granted and must run before MainActivity starts. Most checks
 * wait with Backend.idleUntil because replies arrive asynchronously.
 */
package com.sysarel.ztowner.ui.fragment

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.zhongtian.adapter.ContactAdapter
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.show
import com.sysarel.ztowner.start
import com.sysarel.ztowner.entity.NewsOfficialEntity
import com.sysarel.ztowner.ui.activity.MainActivity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiscoverFragmentTest {
    @get:Rule val backend = Backend()

    /**
     * Grants fine location, enables GPS and sets its last known fix, so that a location read at
     * startup finds this fix at once.
     */
    private fun locateAt(lon: Double, lat: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            longitude = lon; latitude = lat
        })
    }

    private fun main() = start<MainActivity>(null)

    @Test
    fun houseBannerAndSubTabsComeFromTheServerAndChatContactsFollowTheHouse() {
        backend.signIn()
        locateAt(104.10, 30.70)
        val activity = main()
        val house = activity.findViewById<TextView>(R.id.tv_house)
        // The house name and housesId 205 come from the reply for the signed-in user.
        Backend.idleUntil { house.text == "锦绣苑" }
        assertEquals("205", activity.house!!.housesId)
        val banner = activity.findViewById<Banner<*, *>>(R.id.banner)
        Backend.idleUntil { banner.realCount == 2 }
        // The dot turns visible after a separate reply, so it has its own wait.
        Backend.idleUntil { activity.findViewById<View>(R.id.iv_dot).visibility == View.VISIBLE }
        val tabs = activity.findViewById<TabLayout>(R.id.tab_discover)
        // The sub-tabs must be exactly recommend then news, in that order.
        assertEquals(listOf(activity.getString(R.string.recommend), activity.getString(R.string.news)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // chat's contacts follow the current house
        activity.findViewById<View>(R.id.rb_friend).performClick()
        // Idling runs the fragment transaction that shows FriendFragment.
        shadowOf(Looper.getMainLooper()).idle()
        val friends = activity.supportFragmentManager.fragments.filterIsInstance<FriendFragment>().single()
        // Tab index 1 holds ContactFragment; selecting it and idling adds that child fragment.
        friends.requireView().findViewById<TabLayout>(R.id.tab_friend).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val contacts = friends.childFragmentManager.fragments.filterIsInstance<ContactFragment>().single()
        val groups = contacts.requireView().findViewById<RecyclerView>(R.id.rv_list).adapter as ContactAdapter
        // At least one group with a non-empty list shows the contacts for the current house
        // arrived.
        Backend.idleUntil { groups.data.any { !it.list.isNullOrEmpty() } }
    }

    @Test
    fun aServiceWithoutAHouseAsksANewOwnerToVerify() {
        // A different number from the default sign-in selects another user.
        backend.signIn("13900000003")
        val activity = main()
        activity.findViewById<View>(R.id.tv_pay).performClick()
        val discover = activity.supportFragmentManager.fragments.filterIsInstance<DiscoverFragment>().single()
        // The prompt is added to DiscoverFragment's child fragment manager, not the activity's.
        Backend.idleUntil { discover.childFragmentManager.fragments.any { it is AlertDialog } }
        val dialog = discover.childFragmentManager.fragments.filterIsInstance<AlertDialog>().single().dialog!!
        assertEquals("您选择的服务需要业主认证", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun locationIsReverseGeocodedAtTheServer() {
        val model = HouseViewModel()
        // No screen is needed: the view model asks the server and posts the reply to cityModel.
        model.cityCode(39.92, 116.48)
        Backend.idleUntil { model.cityModel.value != null }
        val place = model.cityModel.value!!.regeocode.addressComponent
        assertEquals("110105", place.adcode)
        assertEquals("北京市", place.province)
    }

    @Test
    fun aFullPageOfNewsAccountsEndsTheLoadMore() {
        backend.signIn()
        val news = NewsFragment.newInstance(0)
        show(news)
        val list = news.requireView().findViewById<RecyclerView>(R.id.rv_news)
        Backend.idleUntil { list.adapter!!.itemCount > 0 }
        val refresh = news.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        val replies = ViewModelProviders.of(news).get(DiscoverViewModel::class.java).newsModel
        // Builds a full page of 20 accounts with ids page-1 to page-20, e.g. 1-1 to 1-20, so the
        // two pages never share an id.
        val fullPage = { page: Int -> HttpResult(200, "", (1..20).map { NewsOfficialEntity("$page-$it", 1, "公众号$page-$it") }) }
        // autoRefresh puts the layout into refreshing; the test then sets newsModel itself as the
        // reply.
        refresh.autoRefresh()
        replies.value = fullPage(1) // the server's answer to the refresh: 20 accounts, more may follow
        // A 100000-pixel height lays out every row, so the list cannot scroll further and a pull
        // up means load-more.
        list.measure(0, 0); list.layout(0, 0, 1080, 100_000) // all rows shown: the list is at its end
        // The drag runs from y 900 down to y 100 with no move events in between.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 900f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f, 100f, 0))
        replies.value = fullPage(2) // its answer to the pull up: 20 more
        // 20 rows from the refresh plus 20 from load-more gives 40.
        assertEquals(40, list.adapter!!.itemCount)
        // The footer is taken as the layout's last child; GONE means load-more has ended though
        // the page was full.
        assertEquals(View.GONE, refresh.getChildAt(refresh.childCount - 1).visibility) // the footer no longer spins
    }
}
