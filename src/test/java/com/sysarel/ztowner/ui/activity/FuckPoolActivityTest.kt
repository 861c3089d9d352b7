/*
 * Posts a complaint on the community board of house 101. It then checks that the complaint appears
 * first with the poster's nickname and opens with no reply. Each screen is built from the intent
 * that the previous screen queued.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.adapter.FuckPoolAdapter
import com.sysarel.ztowner.entity.HouseEntity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FuckPoolActivityTest {
    @get:Rule val backend = Backend()

    private val house = HouseEntity("1单元", "1-101", "101", "示例花园", "1", "1栋", "1")

    @Test
    fun aPostedComplaintTopsTheBoardAndOpensWithoutAReplyYet() {
        backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), FuckPoolActivity::class.java).putExtra("house", house)
        val pool = start<FuckPoolActivity>(intent)
        val list = pool.findViewById<RecyclerView>(R.id.rv_fuck_pool)
        val adapter = list.adapter as FuckPoolAdapter
        Backend.idleUntil { adapter.data.isNotEmpty() }
        // The board starts with one seeded entry for this community.
        assertEquals(1, adapter.data.size) // only this community's board

        pool.findViewById<View>(R.id.iv_add).performClick()
        // The add screen is started for a result, so its intent is taken from
        // nextStartedActivityForResult.
        val add = start<AddFuckActivity>(shadowOf(pool).nextStartedActivityForResult.intent)
        add.findViewById<EditText>(R.id.edt_content).setText("电梯经常停运")
        add.findViewById<View>(R.id.tv_save).performClick()
        Backend.idleUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // The two screens were built separately, so the add screen's RESULT_OK is delivered to the
        // board by hand; the test then waits for the reloaded list.
        shadowOf(pool).receiveResult(Intent(pool, AddFuckActivity::class.java), Activity.RESULT_OK, null)
        Backend.idleUntil { adapter.data.size == 2 }
        // The new post comes first and carries the signed-in user's nickname.
        assertEquals(listOf("电梯经常停运", "张三"), listOf(adapter.data[0].content, adapter.data[0].nickname))

        list.clickItem(0)
        val detail = start<FuckPoolDetailActivity>(shadowOf(pool).nextStartedActivity)
        assertEquals("电梯经常停运", detail.findViewById<TextView>(R.id.tv_content).text.toString())
        // ll_return stays hidden while the post has no reply.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_return).visibility)
    }
}
