/*
 * Tests inviting a visitor to a house: the invite screen takes a name, creates the invite through
 * the Backend rule, and opens the pass screen, whose QR code must decode to the invite's id. The
 * visitors list must then show the invite with its name, state and time. Every screen gets the
 * same HouseEntity under the "house" extra, and each test signs in first. The other tests drive
 * the date picker directly and through its confirm button to check the 30-minute rule.
 */
package com.sysarel.ztowner.ui.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sysarel.zhongtian.helper.PickerHelper
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.nextStarted
import com.sysarel.ztowner.adapter.VisitorAdapter
import com.sysarel.ztowner.dialog.ShareDialog
import com.sysarel.ztowner.entity.HouseEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VisitorInviteActivityTest {
    @get:Rule val backend = Backend()

    private val house = HouseEntity("1单元", "1-101", "101", "示例花园", "1", "1栋", "1")

    private fun intent(screen: Class<*>) =
        Intent(RuntimeEnvironment.getApplication(), screen).putExtra("house", house)

    /**
     * Depth-first search for the first TextView whose text equals text exactly; it returns null
     * when none matches, so callers use !! to fail on a missing button.
     */
    private fun withText(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { withText(g.getChildAt(it), text) } }

    @Test
    fun invitedVisitorGetsAQrPassAndIsListed() {
        backend.signIn()
        val invite = start<VisitorInviteActivity>(intent(VisitorInviteActivity::class.java))
        invite.findViewById<EditText>(R.id.edt_name).setText("李四")
        // Only the name is filled in, so the time already shown on the screen is used.
        invite.findViewById<View>(R.id.tv_invite).performClick()
        val next = nextStarted(invite)
        assertEquals(VisitorCodeActivity::class.java.name, next.component!!.className)
        // The id extra is what the QR code must encode.
        val id = next.getStringExtra("id")!!

        val code = start<VisitorCodeActivity>(next)
        val bitmap = (code.findViewById<ImageView>(R.id.iv_code).drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB ints row by row with a stride of the width, the layout
        // RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // QRCodeReader throws when it finds no code, which fails the test before the comparison.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(id, read.text)
        code.findViewById<View>(R.id.iv_share).performClick()
        // Idling runs the pending fragment transaction that adds ShareDialog.
        shadowOf(Looper.getMainLooper()).idle()
        val share = code.supportFragmentManager.fragments.filterIsInstance<ShareDialog>().single()
        // Only the click is exercised; nothing about sharing is asserted.
        share.dialog!!.findViewById<View>(R.id.tv_weixin).performClick()

        val list = start<VisitorsActivity>(intent(VisitorsActivity::class.java))
        val adapter = list.findViewById<RecyclerView>(R.id.rv_visitors).adapter as VisitorAdapter
        // The list loads asynchronously, so the test waits for the first rows.
        Backend.idleUntil { adapter.data.isNotEmpty() }
        assertEquals("李四", adapter.data.single().visitorsName)
        assertEquals("1", adapter.data.single().state)
        // The stored invite time must have its seconds at zero.
        assertTrue(adapter.data.single().inviteTime.endsWith(":00"))
    }

    @Test
    fun theDateTimePickerWithSecondsOffersTimesFromNowOn() {
        backend.signIn()
        val invite = start<VisitorInviteActivity>(intent(VisitorInviteActivity::class.java))
        var picked: Date? = null
        // returnData reports the picker's shown date through the listener before it returns, so
        // picked is set when the assertion runs.
        PickerHelper.buildTimePicker3(invite, OnTimeSelectListener { date, _ -> picked = date }) {}.returnData()
        // Only the year is compared, so the test checks that the picker opens in the present
        // rather than at a fixed past date.
        assertEquals(Calendar.getInstance()[Calendar.YEAR], Calendar.getInstance().apply { time = picked!! }[Calendar.YEAR])
    }

    @Test
    fun aTimeWithinHalfAnHourIsRefused() {
        backend.signIn()
        val invite = start<VisitorInviteActivity>(intent(VisitorInviteActivity::class.java))
        val date = invite.findViewById<TextView>(R.id.tv_date)
        val proposed = date.text.toString() // half an hour from now
        date.performClick()
        // the picker opens at the current minute: confirm it as it is
        withText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        // Confirming the current minute falls inside the 30-minute window, so this refusal toast
        // must be the latest one.
        assertEquals("邀请时间需要选择30分钟以后的时间", ShadowToast.getTextOfLatestToast())
        // A refused time leaves the label at its earlier value.
        assertEquals(proposed, date.text.toString())
    }
}
