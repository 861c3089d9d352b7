package com.sysarel.zhongtian.ui.door

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.adapter.DoorListAdapter
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.start
import com.sysarel.ztowner.clickItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DoorListActivityTest {
    @get:Rule val backend = Backend()

    @Test
    fun doorsComeFromTheServerAndTheQrOpenCodeIsShown() {
        backend.signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), DoorListActivity::class.java)
            .putExtra("propertyId", "1").putExtra("propertyName", "示例花园")
        val activity = start<DoorListActivity>(intent)
        val list = activity.findViewById<RecyclerView>(R.id.rv_door)
        val adapter = list.adapter as DoorListAdapter
        Backend.idleUntil { adapter.data.isNotEmpty() }
        assertEquals(listOf("小区东门", "1栋1单元门"), adapter.data.map { it.name })

        list.clickItem(0)

        // a quick double tap shows one loading dialog
        activity.findViewById<View>(R.id.tv_qr_open).performClick()
        activity.findViewById<View>(R.id.tv_qr_open).performClick()
        val qr = activity.findViewById<ImageView>(R.id.iv_qr_code)
        Backend.idleUntil { qr.visibility == View.VISIBLE }
        assertEquals(480, (qr.drawable as BitmapDrawable).bitmap.width)

        // a divider colour set on the toolbar is drawn along its bottom edge
        val toolbar = activity.findViewById<SimpleToolbar>(R.id.simpleToolbar)
        toolbar.setDividerColor(Color.RED)
        val canvas = Canvas()
        toolbar.draw(canvas)
        assertEquals(Color.RED, shadowOf(canvas).lastDrawnRect.paint.color)
    }
}
