/*
 * Exercises house binding. An owner picks a city, community and room and submits a bind that shows
 * in My Houses as pending. Only an approved owner listed in the relatives reply sees the
 * bind-relatives button, and a quick double tap on the house list starts the bind screen once.
 * Screens are built in turn from the intents their predecessors queued.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.nextStarted
import com.sysarel.ztowner.adapter.MyHouseAdapter
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.entity.HouseRelativeEntityNew
import com.sysarel.ztowner.ui.fragment.HouseRelativeFragment
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HouseBindActivityTest {
    @get:Rule val backend = Backend()

    /** Waits for [name] in the list of the level that is showing (hidden levels use the same list id) and taps it. */
    private fun pick(activity: FragmentActivity, listId: Int, name: String) {
        var list: RecyclerView? = null
        var at = -1
        Backend.idleUntil {
            list = activity.supportFragmentManager.fragments.lastOrNull { !it.isHidden }?.view?.findViewById(listId)
            // The item's toString must contain "name=<name>" followed by a comma or closing
            // parenthesis, so "2栋" does not also match a "2栋1单元" entry; a result of -1 keeps the
            // wait going.
            at = (list?.adapter as? BaseQuickAdapter<*, *>)?.data?.indexOfFirst { Regex("name=$name[,)]") in it.toString() } ?: -1
            at >= 0
        }
        list!!.clickItem(at)
    }

    @Test
    fun anOwnerBindsARoomPickedByCityCommunityAndBuildingAndSeesItInMyHouses() {
        backend.signIn()
        val mine = start<MyHouseActivity>(null)
        val before = mine.findViewById<RecyclerView>(R.id.rv_houses).adapter as MyHouseAdapter
        // Two approved houses exist before the bind.
        Backend.idleUntil { before.data.size == 2 } // the seeded approved houses
        mine.findViewById<View>(R.id.tv_bind).performClick()
        val community = start<CommunityActivity>(nextStarted(mine))
        community.findViewById<View>(R.id.tv_city).performClick()

        val cityPicker = shadowOf(community).nextStartedActivity
        val city = start<CityActivity>(cityPicker)
        pick(city, R.id.rv_city, "四川省")
        pick(city, R.id.rv_city, "成都市")
        Backend.idleUntil { city.isFinishing }
        // The city picker's result is handed back by hand, since the two screens were built
        // separately.
        shadowOf(community).receiveResult(cityPicker, shadowOf(city).resultCode, shadowOf(city).resultIntent)
        assertEquals("成都市", community.findViewById<TextView>(R.id.tv_city).text.toString())
        val communities = community.findViewById<RecyclerView>(R.id.rv_community)
        Backend.idleUntil { (communities.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        communities.clickItem(0) // 示例花园

        val picker = start<HousePickerActivity>(nextStarted(community))
        pick(picker, R.id.rv_buildings, "2栋")
        pick(picker, R.id.rv_buildings, "1单元")
        // The building, unit and room levels each show in the same rv_buildings list.
        pick(picker, R.id.rv_buildings, "2-101")

        val bind = start<HouseBindActivity>(nextStarted(picker))
        assertEquals("示例花园", bind.findViewById<TextView>(R.id.tv_house_title).text.toString())
        assertEquals("2栋1单元2-101", bind.findViewById<TextView>(R.id.tv_house_content).text.toString())
        // The name and phone come pre-filled from the signed-in user.
        assertEquals("张三", bind.findViewById<EditText>(R.id.tv_name).text.toString())
        assertEquals("13800000001", bind.findViewById<EditText>(R.id.tv_tel).text.toString())
        bind.findViewById<View>(R.id.tv_submit).performClick()

        val after = start<MyHouseActivity>(nextStarted(bind))
        val houses = after.findViewById<RecyclerView>(R.id.rv_houses).adapter as MyHouseAdapter
        Backend.idleUntil { houses.data.size == 3 }
        val added = houses.data[2]
        // The expected text joins propertyName, buildingName, unitName and code as the adapter
        // entry holds them.
        assertEquals("示例花园 1单元2栋2-101", "${added.propertyName} ${added.buildingName}${added.unitName}${added.code}")
        // the application waits for the property office: pending, not yet among the approved houses
        assertEquals("0", added.state)
        // The server's houses() still returns only the two approved houses.
        assertEquals(2, OwnerApp.instance.ownerServer.houses().blockingFirst().data!!.size)
    }

    @Test
    fun onlyAnApprovedOwnerSeesBindRelativesAndTheHouseNameSkipsMissingParts() {
        val me = backend.signIn()
        val info = start<HouseInfoActivity>(Intent().putExtra("houseId", "101"))
        val relatives = info.supportFragmentManager.fragments.filterIsInstance<HouseRelativeFragment>().single()
        val bind = relatives.requireView().findViewById<View>(R.id.tv_bind)
        Backend.idleUntil { bind.visibility == View.VISIBLE }

        // the server's later answers: another approved owner after me, then a list without me; a house without its building
        val replies = ViewModelProviders.of(relatives).get(HouseViewModel::class.java).relativeModel
        val owner = { id: String -> """{"homeowner": 0, "review": 0, "owner": {"id": "$id", "phone": "13800000009"}}""" }
        val reply = { owners: String -> Gson().fromJson<HttpResult<HouseRelativeEntityNew>>(
            """{"status": 200, "data": {"houses": {"propertyName": "示例花园", "buildingName": "1单元", "code": "1-101"}, "owner": [$owners]}}""",
            object : TypeToken<HttpResult<HouseRelativeEntityNew>>() {}.type) }
        replies.value = reply(owner(me.id) + "," + owner("10009"))
        // With me listed in the owners, the bind button stays visible.
        assertEquals(View.VISIBLE, bind.visibility)
        // The reply lacks one house part, and the text joins only the parts present.
        assertEquals("1单元1-101", info.findViewById<TextView>(R.id.tv_house_content).text.toString())
        replies.value = reply(owner("10009"))
        // Without me in the owner list, the button hides.
        assertEquals(View.GONE, bind.visibility)
    }

    @Test
    fun aSecondTapOnTheHouseListOpensTheBindScreenOnce() {
        // This test runs without signIn.
        val houses = start<HouseActivity>(null)
        val list = houses.findViewById<RecyclerView>(R.id.rv_houses)
        list.clickItem(0)
        list.clickItem(1) // within the moment the choice shows
        // One second of main-looper time passes, so any delayed start has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(HouseBindActivity::class.java.name, shadowOf(houses).nextStartedActivity.component!!.className)
        // The first start is the bind screen, and no second one is queued.
        assertNull(shadowOf(houses).nextStartedActivity)
    }
}
