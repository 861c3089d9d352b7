package com.sysarel.ztowner.ui.fragment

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
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FriendFragmentTest {
    @get:Rule val backend = Backend()

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** Signs in, connects the chat as MainActivity does, searches the steward and opens the chat with him. */
    private fun chatWithSteward(): ConversationActivity {
        val user = backend.signIn()
        ImRongHelper.getInstance().loginIM(user.id, "im-" + user.id, object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Boolean) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        val friends = FriendFragment()
        val host = show(friends)
        friends.requireView().findViewById<View>(R.id.edt_search).performClick()
        val search = nextStarted(host)
        assertEquals(SearchFriendActivity::class.java.name, search.component!!.className)

        val searching = start<SearchFriendActivity>(search)
        searching.findViewById<EditText>(R.id.edt_search).setText("赵六")
        val found = searching.findViewById<RecyclerView>(R.id.rv_friend)
        found.measure(0, 0); found.layout(0, 0, 480, 800)
        assertEquals(1, found.childCount)
        assertEquals("物业管家赵六", found.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        found.getChildAt(0).performClick()
        val open = shadowOf(searching).nextStartedActivity
        assertEquals("u50001", open.data!!.getQueryParameter("targetId"))
        return start<ConversationActivity>(open)
    }

    private fun ConversationActivity.messages() = findViewById<RecyclerView>(R.id.rv_message).adapter!!.itemCount

    @Test
    fun searchAFriendThenChatWithText() {
        val chat = chatWithSteward()
        val before = chat.messages()
        val bar = chat.findViewById<RongExtension>(R.id.rc_extension)
        all(bar).filterIsInstance<EditText>().single().setText("你好，门口的灯坏了")
        all(bar).filterIsInstance<Button>().first { it.text == "发送" }.performClick()
        Backend.idleUntil { chat.messages() == before + 1 }
    }
}
