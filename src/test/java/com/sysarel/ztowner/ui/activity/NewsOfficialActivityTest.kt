package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.NewsOfficialAdapter
import com.sysarel.ztowner.entity.NewsOfficialEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        val activity = Robolectric.buildActivity(NewsOfficialActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_news)
        val adapter = list.adapter as NewsOfficialAdapter
        Backend.idleUntil { adapter.data.isNotEmpty() }
        assertEquals(listOf("端午亲子包粽子活动", "小区绿化改造完成", "新春联欢会"), adapter.data.map { it.title })

        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewsInfoActivity::class.java.name, next.component!!.className)
        val info = Robolectric.buildActivity(NewsInfoActivity::class.java, next).setup().get()
        val title = info.findViewById<TextView>(R.id.tv_title)
        Backend.idleUntil { title.text.toString() == "小区绿化改造完成" }
        assertEquals("示例花园物业", info.findViewById<TextView>(R.id.tv_nick).text.toString())
    }
}
