/*
 * Covers filing a repair report and reading it back, plus the visit-slot label. The first test
 * hands RepairActivity a recorded clip the way its record button does. It sets localAudioUrl and
 * audioDuration and calls onAudioRecordFinish, then waits for the upload to fill audioUrl before
 * submitting text. History's first list must then hold two rows with the new report first in state
 * 1. Its detail must show the text, status, house, visit time and voice.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.helper.TimeHelper
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.adapter.RepairHistoryAdapter
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.fragment.RepairHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RepairActivityTest {
    @get:Rule val backend = Backend()

    /**
     * The detail's house title joins this entity's community, building, unit and room fields with
     * no separator, giving 示例花园1栋1单元1-101 below.
     */
    private val house = HouseEntity("1单元", "1-101", "101", "示例花园", "1", "1栋", "1")

    @Test
    fun aReportWithTextAndVoiceIsListedFirstInHistoryAndShownInDetail() {
        backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), RepairActivity::class.java).putExtra("house", house)
        val repair = start<RepairActivity>(intent)
        // a finished recording, as the record button hands it over
        val clip = File(repair.cacheDir, "voice.m4a").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        repair.localAudioUrl = clip.absolutePath
        repair.audioDuration = "3"
        repair.onAudioRecordFinish(Uri.fromFile(clip), 3)
        // Submitting only after audioUrl is set makes the report carry the uploaded voice, which
        // the detail's voice row checks.
        Backend.idleUntil { !repair.audioUrl.isNullOrEmpty() }
        repair.findViewById<EditText>(R.id.edt_content).setText("卫生间下水道堵塞")
        repair.findViewById<TextView>(R.id.tv_submit).performClick()
        // The screen finishing is the sign that the submit was accepted.
        Backend.idleUntil { repair.isFinishing }

        repair.findViewById<TextView>(R.id.tv_history).performClick()
        val history = start<RepairHistoryActivity>(shadowOf(repair).nextStartedActivity)
        // first() takes the first RepairHistoryFragment among the pager's fragments, the list the
        // report must appear in.
        val all = history.supportFragmentManager.fragments.filterIsInstance<RepairHistoryFragment>().first()
        val list = all.requireView().findViewById<RecyclerView>(R.id.rv_history)
        val adapter = list.adapter as RepairHistoryAdapter
        // Two rows are the new report plus one already on the server. Index 0 must be the new one,
        // in state 1.
        Backend.idleUntil { adapter.data.size == 2 }
        assertEquals("卫生间下水道堵塞", adapter.data[0].content)
        assertEquals(1, adapter.data[0].state)
        list.clickItem(0)

        val detail = start<RepairInfoActivity>(shadowOf(history).nextStartedActivity)
        Backend.idleUntil { detail.findViewById<TextView>(R.id.tv_repair_content).text.isNotEmpty() }
        assertEquals("卫生间下水道堵塞", detail.findViewById<TextView>(R.id.tv_repair_content).text.toString())
        assertEquals("已申请", detail.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("示例花园1栋1单元1-101", detail.findViewById<TextView>(R.id.tv_house_title).text.toString())
        // The test never picks a visit slot, so the detail shows the as-soon-as-possible text.
        assertEquals("尽快上门", detail.findViewById<TextView>(R.id.tv_visit_time).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_voice).visibility)
        assertTrue(detail.findViewById<TextView>(R.id.tv_voice_duration).text.contains("3"))
    }

    @Test
    fun aVisitSlotLabelGivesTheSlotsDateAndYear() {
        // Each createVisitTime entry is "label|millis". Destructuring the split takes entry 1's
        // two parts, and formatting the label must give the same text as formatting its millis.
        val (label, millis) = TimeHelper.createVisitTime()[1].split("|")
        assertEquals(TimeHelper.formatVisitTime(millis.toLong()), TimeHelper.formatVisitTime(label))
    }
}
