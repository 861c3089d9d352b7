/*
 * Follows one message and one notice through the message centre. Once the latest message text
 * shows, the message dot must be visible and the notice dot invisible. The test then opens the
 * message list and the first message's detail. It runs the centre back through pause to resume,
 * and after that the message dot must be hidden. The notice path only checks that the first notice
 * opens a detail with its title.
 */
package com.sysarel.ztowner.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.clickItem
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.adapter.MessageAdapter
import com.sysarel.ztowner.adapter.NoticeAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageCenterActivityTest {
    @get:Rule val backend = Backend()

    @Test
    fun unreadMessageIsMarkedThenReadOnceListedAndANoticeOpensItsDetail() {
        backend.signIn()
        val controller = Robolectric.buildActivity(MessageCenterActivity::class.java).setup()
        val centre = controller.get()
        val msgDot = centre.findViewById<View>(R.id.tv_msg_dot)
        // The message content appearing is the sign that the centre's request has answered; both
        // dot checks below depend on it.
        Backend.idleUntil { centre.findViewById<TextView>(R.id.tv_msg_content).text.toString() == "物业费缴纳提醒" }
        assertEquals(View.VISIBLE, msgDot.visibility)
        assertEquals(View.INVISIBLE, centre.findViewById<View>(R.id.tv_notice_dot).visibility)

        centre.findViewById<View>(R.id.rl_message).performClick()
        // Each click queues an intent that nextStartedActivity removes, so every screen in the
        // chain is started from its own parent's shadow.
        val messages = start<MessageActivity>(shadowOf(centre).nextStartedActivity)
        val messageList = messages.findViewById<RecyclerView>(R.id.rv_message)
        Backend.idleUntil { (messageList.adapter as MessageAdapter).data.isNotEmpty() }
        messageList.clickItem(0)
        val message = start<MessageInfoActivity>(shadowOf(messages).nextStartedActivity)
        assertEquals("本月物业费已出账，请及时缴纳。", message.findViewById<TextView>(R.id.tv_content).text.toString())

        // This replays the lifecycle the centre goes through when the user comes back from the
        // detail, so whatever it reloads on restart or resume runs again.
        controller.pause().stop().restart().start().resume()
        // The dot goes invisible only if the server now reports the message as read after it was
        // listed and opened.
        Backend.idleUntil { msgDot.visibility == View.INVISIBLE }

        centre.findViewById<View>(R.id.rl_notice).performClick()
        val notices = start<NoticeActivity>(shadowOf(centre).nextStartedActivity)
        val noticeList = notices.findViewById<RecyclerView>(R.id.rv_notice)
        Backend.idleUntil { (noticeList.adapter as NoticeAdapter).data.isNotEmpty() }
        noticeList.clickItem(0)
        val notice = start<NoticeInfoActivity>(shadowOf(notices).nextStartedActivity)
        assertEquals("停水通知", notice.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
