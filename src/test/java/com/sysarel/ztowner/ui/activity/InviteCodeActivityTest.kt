/*
 * Checks the invite screen end to end against the test backend rule. After sign-in it pulls the QR
 * bitmap out of the invite screen's image view and decodes it with ZXing, expecting the server's
 * share-registration link. It then follows the records link and checks the invitee count and the
 * single invitee row.
 */
package com.sysarel.ztowner.ui.activity

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sysarel.zhongtian.BuildConfig
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InviteCodeActivityTest {
    @get:Rule val backend = Backend()

    @Test
    fun theQrCarriesTheInviteLinkAndTheRecordsListTheInvitees() {
        backend.signIn()
        val invite = start<InviteCodeActivity>(null)
        val qr = (invite.findViewById<ImageView>(R.id.iv_code).drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with a stride of one bitmap width, which is the
        // ARGB int layout RGBLuminanceSource reads; a 200×200 code fills 40,000 ints.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertEquals(BuildConfig.SERVER_URL + "base/shareRegistration?id=10001", text)

        invite.findViewById<View>(R.id.tv_invite_records).performClick()
        // The click only queues an intent on the invite screen's shadow, and nextStartedActivity
        // removes it, so the records screen is launched from that intent here.
        val records = start<InviteRecordActivity>(shadowOf(invite).nextStartedActivity)
        val list = records.findViewById<RecyclerView>(R.id.rv_invite)
        // The records arrive from the backend later, so the count and row checks wait for exactly
        // one child row.
        Backend.idleUntil { list.childCount == 1 }
        assertEquals("1", records.findViewById<TextView>(R.id.tv_number).text.toString())
        // The row's right-hand text puts the masked phone and the invite time on two lines, joined
        // by a newline.
        assertEquals("139****0008\n2025-01-05 10:20:00", list.getChildAt(0).findViewById<TextView>(R.id.tv_right).text.toString())
    }
}
