/*
 * Tests the home tab and the property-sales screens against the Backend rule: the project list,
 * consultant and footer links, a project's floor plans and details, and the nearby house after
 * location is granted. Also covered are rows without an image and the choice of installed map app
 * for navigation. HomeFragment is shown in a host activity whose started intents are read one at a
 * time from its Robolectric shadow, so the order of clicks and reads matters. Lists are measured
 * and laid out by hand so their view holders exist before a row is clicked.
 */
package com.sysarel.ztowner.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.show
import com.sysarel.ztowner.adapter.FloorPlanAdapter
import com.sysarel.ztowner.adapter.QuestionsAdapter
import com.sysarel.ztowner.adapter.SellPropertyAdapter
import com.sysarel.ztowner.entity.FloorPlan
import com.sysarel.ztowner.entity.PropertyNewsModel
import com.sysarel.ztowner.helper.MapNavUtils
import com.sysarel.ztowner.ui.activity.EstateInfoActivity
import com.sysarel.ztowner.ui.activity.PurchaseGuideActivity
import com.sysarel.ztowner.ui.activity.SellProjectActivity
import com.sysarel.ztowner.ui.activity.SellProjectDetailsActivity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // The project list and the consultant block come from separate replies, so the wait covers
        // both.
        Backend.idleUntil { (houses.adapter as SellPropertyAdapter).data.isNotEmpty() && view.findViewById<View>(R.id.adviser_layout).visibility == View.VISIBLE }
        assertEquals(listOf("示例新城一期", "示例花园二期"), (houses.adapter as SellPropertyAdapter).data.map { it.address })
        assertEquals("置业顾问孙七", view.findViewById<TextView>(R.id.tv_adviser_name).text.toString())

        // the footers of property news and buying guide open their full lists, screens the manifest declares
        for ((list, screen) in mapOf(R.id.rv_questions to EstateInfoActivity::class.java, R.id.rv_guide to PurchaseGuideActivity::class.java)) {
            val rv = view.findViewById<RecyclerView>(list)
            // More than one item means at least one entry besides the footer.
            Backend.idleUntil { rv.adapter!!.itemCount > 1 }
            rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
            (rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)!!.itemView as ViewGroup).getChildAt(0).performClick()
            val next = shadowOf(host).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            // resolveActivity returns null for an activity the manifest does not declare.
            assertNotNull(host.packageManager.resolveActivity(next, 0))
        }

        view.findViewById<View>(R.id.call_customer).performClick()
        val chat = shadowOf(host).nextStartedActivity
        // Only the end of targetId is checked.
        assertTrue(chat.data.toString(), chat.data!!.getQueryParameter("targetId")!!.endsWith("60001"))

        // The intent from the first project row is started as SellProjectActivity.
        houses.clickItem(0)
        val project = start<SellProjectActivity>(shadowOf(host).nextStartedActivity)
        val plans = project.floorPlanAdapter
        Backend.idleUntil { plans.data.isNotEmpty() }
        assertEquals(listOf("A户型", "B户型"), plans.data.map { it.name })
        // Index 1 is the B floor plan, whose name the details screen must show.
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
        // Showing the fragment asks for location; Robolectric does not answer, so the test grants
        // it and passes the result back by hand.
        val asked = shadowOf(host).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val view = home.requireView()
        Backend.idleUntil { view.findViewById<View>(R.id.apartment_layout).visibility == View.VISIBLE }
        // The nearby house's state text after the grant.
        assertEquals("未入住", view.findViewById<TextView>(R.id.tv_project_state).text.toString())

        // a project's nav icon starts navigation from the current fix, and not again at the next one
        val houses = view.findViewById<RecyclerView>(R.id.rv_house)
        Backend.idleUntil { (houses.adapter as SellPropertyAdapter).data.isNotEmpty() }
        houses.measure(0, 0); houses.layout(0, 0, 1080, 1920)
        // With no map app installed the nav tap ends in this toast, which shows navigation was
        // tried.
        houses.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_nav).performClick()
        assertEquals("您未安装地图应用，请下载安装", ShadowToast.getTextOfLatestToast()) // no map app on the host
        val shown = ShadowToast.shownToastCount()
        // A new fix must not start navigation again, so the toast count stays the same.
        gps.simulateLocation(at(104.08, 30.66))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, ShadowToast.shownToastCount())
    }

    @Test
    fun newsAndFloorPlansWithoutAnImageAreStillListed() {
        backend.signIn()
        val news = start<EstateInfoActivity>(null)
        // Waiting for the server's news first keeps that reply from replacing the row set next.
        Backend.idleUntil { ViewModelProviders.of(news).get(DiscoverViewModel::class.java).propertyNewsModel.value != null }
        val newsList = news.findViewById<RecyclerView>(R.id.rv_recycler)
        (newsList.adapter as QuestionsAdapter).setNewData(listOf(Gson().fromJson("""{"id":"303","title":"学区划分公布","img":null}""", PropertyNewsModel::class.java)))
        newsList.measure(0, 0); newsList.layout(0, 0, 1080, 1920)
        // Binding must still fill the title despite the missing image.
        assertEquals("学区划分公布", newsList.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())

        // Opens a project directly by projectId 70001, without going through the home list.
        val project = start<SellProjectActivity>(Intent(RuntimeEnvironment.getApplication(), SellProjectActivity::class.java).putExtra("projectId", "70001"))
        Backend.idleUntil { project.floorPlanAdapter.data.isNotEmpty() }
        // Set after the first reply so the null-image plan is the only row bound.
        project.floorPlanAdapter.setNewData(listOf(Gson().fromJson("""{"name":"C户型","img":null}""", FloorPlan::class.java)))
        val plans = project.findViewById<RecyclerView>(R.id.rv_recycler)
        plans.measure(0, 0); plans.layout(0, 0, 1080, 1920)
        assertEquals("C户型", plans.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun navigationOpensTheInstalledMapAppAtItsCoordinates() {
        // A plain Activity is enough to start intents from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val packages = shadowOf(host.packageManager)
        // Amap removed with its data kept, Baidu installed
        packages.addPackageNoDefaults(PackageInfo().apply { packageName = "com.autonavi.minimap"; applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" } })
        packages.installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        // The start point is 30.5, 104.1 with an empty name; the destination is 39.915, 116.404
        // named after the project.
        MapNavUtils.toMapNav(host, 30.5, 104.1, "", 39.915, 116.404, "示例新城一期")
        val nav = shadowOf(host).nextStartedActivity
        assertEquals("com.baidu.BaiduMap", nav.`package`)
        // Baidu's BD-09 for the GCJ-02 point 39.915,116.404
        val (lat, lon) = nav.data!!.getQueryParameter("destination")!!.substringAfter("latlng:").split(",").map { it.toDouble() }
        // Each converted coordinate must match to within 1e-6.
        assertEquals(39.921337, lat, 1e-6)
        assertEquals(116.410369, lon, 1e-6)
    }
}
