/*
 * Tests chat from the friends tab with the Rong IM kit. chatWithSteward signs in, logs into IM,
 * searches the friends list by name, and starts the conversation from the intent the search result
 * fires. The tests then send a text, give points after the IM connection is dropped, and check
 * which long-press actions a group message offers. Views inside the kit's input bar are found by
 * type and text through all, which walks the whole view tree.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.dialog.GiveScoreDialog
import com.sysarel.zhongtian.im.ConversationActivity
import com.sysarel.zhongtian.im.ConversationFragment
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.ui.friend.SearchFriendActivity
import com.sysarel.ztowner.Backend
import com.sysarel.ztowner.R
import com.sysarel.ztowner.start
import com.sysarel.ztowner.show
import com.sysarel.ztowner.nextStarted
import com.sysarel.ztowner.app.OwnerApp
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.RongMessageItemLongClickActionManager
import io.rong.imkit.model.UIMessage
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FriendFragmentTest {
    @get:Rule val backend = Backend()

    /**
     * Returns v followed by all its descendants depth-first, so filterIsInstance can search a
     * whole subtree.
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** Signs in, connects the chat as MainActivity does, searches the steward and opens the chat with him. */
    private fun chatWithSteward(): ConversationActivity {
        val user = backend.signIn()
        // The token is "im-" plus the user id; the observer ignores every outcome, so a failed
        // login only shows up in later steps.
        ImRongHelper.getInstance().loginIM(user.id, "im-" + user.id, object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Boolean) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        val friends = FriendFragment()
        val host = show(friends)
        // Tapping the search field starts SearchFriendActivity from the host activity.
        friends.requireView().findViewById<View>(R.id.edt_search).performClick()
        val search = nextStarted(host)
        assertEquals(SearchFriendActivity::class.java.name, search.component!!.className)

        val searching = start<SearchFriendActivity>(search)
        searching.findViewById<EditText>(R.id.edt_search).setText("赵六")
        val found = searching.findViewById<RecyclerView>(R.id.rv_friend)
        // Measuring and laying out by hand creates the row views; exactly one row must match the
        // name.
        found.measure(0, 0); found.layout(0, 0, 480, 800)
        assertEquals(1, found.childCount)
        assertEquals("物业管家赵六", found.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        found.getChildAt(0).performClick()
        // The result opens the conversation through a URI whose targetId query parameter holds the
        // contact's id.
        val open = shadowOf(searching).nextStartedActivity
        assertEquals("u50001", open.data!!.getQueryParameter("targetId"))
        return start<ConversationActivity>(open)
    }

    /**
     * Message count read from the conversation list's adapter.
     */
    private fun ConversationActivity.messages() = findViewById<RecyclerView>(R.id.rv_message).adapter!!.itemCount

    @Test
    fun searchAFriendThenChatWithText() {
        val chat = chatWithSteward()
        val before = chat.messages()
        val bar = chat.findViewById<RongExtension>(R.id.rc_extension)
        all(bar).filterIsInstance<EditText>().single().setText("你好，门口的灯坏了")
        all(bar).filterIsInstance<Button>().first { it.text == "发送" }.performClick()
        // Sending is asynchronous; the count must grow by exactly one.
        Backend.idleUntil { chat.messages() == before + 1 }
    }

    @Test
    fun pointsGivenWhileTheChatIsOfflineSayTheirMessageDidNotGoOut() {
        val chat = chatWithSteward()
        RongIM.getInstance().logout() // the chat connection drops
        val bar = chat.findViewById<RongExtension>(R.id.rc_extension)
        (all(bar).filterIsInstance<TextView>().first { it.text == "积分" }.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val conversation = chat.supportFragmentManager.fragments.filterIsInstance<ConversationFragment>().single()
        // GiveScoreDialog is a child of ConversationFragment, so it is looked up there.
        val give = conversation.childFragmentManager.fragments.filterIsInstance<GiveScoreDialog>().single().dialog!!
        give.findViewById<EditText>(R.id.et_score).setText("5")
        give.findViewById<View>(R.id.tv_ok).performClick()
        // The expected toast reports both results: the points were given, but the chat message
        // failed.
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() == "积分已赠送，消息发送失败" }
    }

    @Test
    fun inAGroupOnlyOwnMessagesOfferRecall() {
        chatWithSteward()
        // Builds a sent group text from sender and asks every registered long-press action's
        // filter; true when any accepts it.
        fun recallOffered(sender: String) = RongMessageItemLongClickActionManager.getInstance().messageItemLongClickActions.any {
            it.filter(UIMessage.obtain(Message.obtain("g1", Conversation.ConversationType.GROUP, TextMessage.obtain("大家好")).apply {
                // Status SENT and a current timestamp are the same in both calls, so only the
                // sender differs.
                senderUserId = sender; sentStatus = Message.SentStatus.SENT; sentTime = System.currentTimeMillis()
            }))
        }
        assertTrue(recallOffered(RongIM.getInstance().currentUserId))
        assertFalse(recallOffered("o10002"))
    }
}
