package com.sysarel.ztowner.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.show
import com.sysarel.ztowner.adapter.FloorPlanAdapter
import com.sysarel.ztowner.adapter.SellPropertyAdapter
import com.sysarel.ztowner.ui.activity.EstateInfoActivity
import com.sysarel.ztowner.ui.activity.PurchaseGuideActivity
import com.sysarel.ztowner.ui.activity.SellProjectActivity
import com.sysarel.ztowner.ui.activity.SellProjectDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule val backend = Backend()

    @Test
    fun homeListsProjectsAndAProjectShowsItsFloorPlansAndConsultantChatOpens() {
        backend.signIn()
        val home = HomeFragment()
        val host = show(home)
        val view = home.requireView()
        val houses = view.findViewById<RecyclerView>(R.id.rv_house)
        Backend.idleUntil { (houses.adapter as SellPropertyAdapter).data.isNotEmpty() && view.findViewById<View>(R.id.adviser_layout).visibility == View.VISIBLE }
        assertEquals(listOf("示例新城一期", "示例花园二期"), (houses.adapter as SellPropertyAdapter).data.map { it.address })
        assertEquals("置业顾问孙七", view.findViewById<TextView>(R.id.tv_adviser_name).text.toString())

        // the footers of property news and buying guide open their full lists, screens the manifest declares
        for ((list, screen) in mapOf(R.id.rv_questions to EstateInfoActivity::class.java, R.id.rv_guide to PurchaseGuideActivity::class.java)) {
            val rv = view.findViewById<RecyclerView>(list)
            Backend.idleUntil { rv.adapter!!.itemCount > 1 }
            rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
            (rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)!!.itemView as ViewGroup).getChildAt(0).performClick()
            val next = shadowOf(host).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertNotNull(host.packageManager.resolveActivity(next, 0))
        }

        view.findViewById<View>(R.id.call_customer).performClick()
        val chat = shadowOf(host).nextStartedActivity
        assertTrue(chat.data.toString(), chat.data!!.getQueryParameter("targetId")!!.endsWith("60001"))

        houses.clickItem(0)
        val project = start<SellProjectActivity>(shadowOf(host).nextStartedActivity)
        val plans = project.floorPlanAdapter
        Backend.idleUntil { plans.data.isNotEmpty() }
        assertEquals(listOf("A户型", "B户型"), plans.data.map { it.name })
        project.findViewById<RecyclerView>(R.id.rv_recycler).clickItem(1)
        val details = start<SellProjectDetailsActivity>(shadowOf(project).nextStartedActivity)
        assertEquals("B户型", details.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun grantingLocationShowsTheNearbyHouseAndNavigationStartsOnce() {
        backend.signIn()
        val app = RuntimeEnvironment.getApplication()
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val at = { lon: Double, lat: Double -> Location(LocationManager.GPS_PROVIDER).apply { longitude = lon; latitude = lat } }
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(104.07, 30.65))
        val home = HomeFragment()
        val host = show(home)
        val asked = shadowOf(host).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val view = home.requireView()
        Backend.idleUntil { view.findViewById<View>(R.id.apartment_layout).visibility == View.VISIBLE }
        assertEquals("未入住", view.findViewById<TextView>(R.id.tv_project_state).text.toString())

        // a project's nav icon starts navigation from the current fix, and not again at the next one
        val houses = view.findViewById<RecyclerView>(R.id.rv_house)
        Backend.idleUntil { (houses.adapter as SellPropertyAdapter).data.isNotEmpty() }
        houses.measure(0, 0); houses.layout(0, 0, 1080, 1920)
        houses.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_nav).performClick()
        assertEquals("您未安装地图应用，请下载安装", ShadowToast.getTextOfLatestToast()) // no map app on the host
        val shown = ShadowToast.shownToastCount()
        gps.simulateLocation(at(104.08, 30.66))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
