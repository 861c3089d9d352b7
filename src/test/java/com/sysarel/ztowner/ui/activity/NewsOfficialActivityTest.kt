/*
 * Takes an official account through its news list, paging, a news detail and a WeChat share,
 * against the test backend. The account entity goes in as an intent extra, and the first load must
 * give three titles in order. Forty published items are then paged in by one refresh and two
 * pull-up gestures. The detail is checked for its title and publisher. The share round trip
 * through answerFromWeiXin must leave fewer than five shares for the day.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.answerFromWeiXin
import com.sysarel.ztowner.adapter.NewsOfficialAdapter
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.dialog.ShareDialog
import com.sysarel.ztowner.entity.NewsOfficialEntity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsOfficialActivityTest {
    @get:Rule val backend = Backend()

    @Test
    fun accountListsItsNewsAndANewsItemOpensItsDetail() {
        backend.signIn()
        val account = NewsOfficialEntity("1", 1, "社区垃圾分类新规")
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsOfficialActivity::class.java)
            .putExtra("newsOfficialEntity", account)
        val activity = start<NewsOfficialActivity>(intent)
        val list = activity.findViewById<RecyclerView>(R.id.rv_news)
        val adapter = list.adapter as NewsOfficialAdapter
        Backend.idleUntil { adapter.data.isNotEmpty() }
        assertEquals(listOf("端午亲子包粽子活动", "小区绿化改造完成", "新春联欢会"), adapter.data.map { it.title })

        // 40 more: pulling up loads page after page until the last, short one
        for (i in 1..40) backend.server.publish(JsonObject().apply {
            addProperty("id", "9$i"); addProperty("type", 1); addProperty("accountId", "1")
            addProperty("title", "通知$i"); addProperty("time", "2024-01-01 00:00:00")
        })
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // autoRefresh reloads from the first page. With 3 seeded and 40 published items there are
        // 43, so pages of 20 give sizes of 20, then 40, then a short last page bringing 43.
        refresh.autoRefresh()
        Backend.idleUntil { adapter.data.size == 20 }
        // Each pass drags from y 900 to y 100 while the list sits at its end, which asks for the
        // next page. The loop value is the total the adapter must reach after that page.
        for (pages in listOf(40, 43)) {
            // measure with zero (unspecified) specs and a 100,000-pixel-tall layout give every row
            // room, so the list cannot scroll any further down.
            list.measure(0, 0); list.layout(0, 0, 1080, 100_000) // all rows shown: the list is at its end
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 900f, 0))
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f, 100f, 0))
            Backend.idleUntil { adapter.data.size == pages }
        }

        list.clickItem(1)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewsInfoActivity::class.java.name, next.component!!.className)
        val info = start<NewsInfoActivity>(next)
        val title = info.findViewById<TextView>(R.id.tv_title)
        Backend.idleUntil { title.text.toString() == "小区绿化改造完成" }
        assertEquals("示例花园物业", info.findViewById<TextView>(R.id.tv_nick).text.toString())

        // share to a WeChat friend straight after sign-in: the signed-in user carries today's shares
        info.findViewById<View>(R.id.iv_share).performClick()
        // Idling attaches the share dialog fragment before single() looks it up.
        shadowOf(Looper.getMainLooper()).idle()
        info.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().single().dialog!!
            .findViewById<View>(R.id.tv_weixin).performClick()
        // Only the package of the started intent is checked: the WeChat button must hand off to
        // the WeChat app.
        assertEquals("com.tencent.mm", shadowOf(info).nextStartedActivity.component!!.packageName)
        answerFromWeiXin(info, SendMessageToWX.Resp().apply { errCode = 0 })
        // queryIntegral is called and blocked on at each poll, so every check asks the server
        // afresh until the share reply has been counted.
        Backend.idleUntil { OwnerApp.instance.ownerServer.queryIntegral().blockingFirst().data!!["share"].asInt < 5 } // of 5 a day
    }
}
