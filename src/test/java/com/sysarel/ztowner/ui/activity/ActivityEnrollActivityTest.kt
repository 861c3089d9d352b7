/*
 * Walks the enrolment flow against the server. A signed-in user enrols in activity 102, finds it
 * in their activity record, and sees the detail change to enrolled with fewer points. One test
 * checks that an entry with a null img still renders, and another that activity 103 cannot be
 * enrolled.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.sysarel.zhongtian.dialog.TipDialog
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.nextStarted
import com.sysarel.ztowner.adapter.MineActivityesAdapter
import com.sysarel.ztowner.entity.NewsEntity
import com.sysarel.ztowner.ui.viewmodel.ProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityEnrollActivityTest {
    @get:Rule val backend = Backend()

    /**
     * Opens the detail screen for the given news id with newsType 2, the type these tests use for
     * activities.
     */
    private fun info(id: String): ActivityInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityInfoActivity::class.java)
            .putExtra("newsId", id).putExtra("newsType", 2)
        return start<ActivityInfoActivity>(intent)
    }

    private fun ActivityInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun enrollingSpendsPointsAndTheActivityShowsInMyActivities() {
        backend.signIn()
        val detail = info("102")
        // Fields are read only after newsDetailsEntity has arrived from the server.
        Backend.idleUntil { detail.newsDetailsEntity != null }
        assertEquals("可用积分：100分", detail.text(R.id.tv_my_integral))
        detail.findViewById<View>(R.id.tv_enroll).performClick()
        val enroll = start<ActivityEnrollActivity>(shadowOf(detail).nextStartedActivity)
        enroll.findViewById<View>(R.id.tv_plus).performClick()
        enroll.findViewById<EditText>(R.id.edt_name).setText("张三")
        enroll.findViewById<EditText>(R.id.edt_phone).setText("13800000001")
        enroll.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        enroll.findViewById<View>(R.id.tv_enroll).performClick()
        Backend.idleUntil { enroll.supportFragmentManager.fragments.any { it is TipDialog } }
        // The success dialog's OK button leads on to OptionSucActivity.
        enroll.supportFragmentManager.fragments.filterIsInstance<TipDialog>().single().dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(OptionSucActivity::class.java.name, nextStarted(enroll).component!!.className)

        // start accepts a null intent; the record screen loads the user's own activities.
        val record = start<ActivityRecordActivity>(null)
        val mine = record.findViewById<RecyclerView>(R.id.rv_activity).adapter as MineActivityesAdapter
        Backend.idleUntil { mine.data.isNotEmpty() }
        assertEquals(listOf("端午亲子包粽子活动"), mine.data.map { it.title })

        val again = info("102")
        Backend.idleUntil { again.newsDetailsEntity != null }
        assertEquals("已报名", again.text(R.id.tv_enroll))
        // 100 before and 80 after, so the enrolment cost 20 points, and the reloaded detail shows
        // the enrolled state.
        assertEquals("可用积分：80分", again.text(R.id.tv_my_integral))
    }

    @Test
    fun anActivityWithoutAnImageIsListedInMyActivities() {
        backend.signIn()
        val record = start<ActivityRecordActivity>(null)
        val list = record.findViewById<RecyclerView>(R.id.rv_activity)
        val mine = list.adapter as MineActivityesAdapter
        // Waits for the screen's own load so that it cannot overwrite the entry set next.
        Backend.idleUntil { ViewModelProviders.of(record).get(ProfileViewModel::class.java).activityListModel.value != null }
        // The entry's img is a JSON null.
        mine.setNewData(listOf(Gson().fromJson("{\"id\":\"105\",\"type\":2,\"title\":\"植树活动\",\"img\":null}", NewsEntity::class.java)))
        // Layout creates the first row so that its title can be read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("植树活动", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun anEndedActivityCannotBeEnrolled() {
        backend.signIn()
        val detail = info("103")
        Backend.idleUntil { detail.newsDetailsEntity != null }
        assertEquals("活动已结束", detail.text(R.id.tv_enroll))
        // Besides the label, the enrol button is disabled.
        assertFalse(detail.findViewById<View>(R.id.tv_enroll).isEnabled)
    }
}
