/*
 * The friend list is fixed, and the search box drives a ContactFriendAdapter. Each edit replaces
 * the adapter's data with a newly filtered list. A click reads the tapped friend from that current
 * data and opens the chat through ImRongHelper. The list is read from the intent only once, when
 * the first edit uses it.
 */
package com.sysarel.zhongtian.ui.friend

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.adapter.ContactFriendAdapter
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.im.ImRongHelper
import io.rong.imlib.model.Conversation

/**
 * Searches the friends passed in the "FriendList" extra by name as the user types; tapping a
 * result opens a private chat with that friend.
 */
class SearchFriendActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_search_friend

    /**
     * A missing extra gives an empty list, so every search finds nothing instead of failing.
     */
    private val friendList: List<Contact.Friend> by lazy {
        intent.getParcelableArrayListExtra<Contact.Friend>("FriendList") ?: arrayListOf()
    }
    private val friendAdapter by lazy { ContactFriendAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv_friend).apply {
            layoutManager = LinearLayoutManager(this@SearchFriendActivity)
            adapter = friendAdapter
        }
        findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty key, and trimming makes a key of only spaces
                // count as empty. Matching ignores case and a friend with a null name never
                // matches: the key "li" finds "Li Lei" and "Ali".
                val key = s?.toString()?.trim() ?: ""
                // An empty key shows nothing rather than the whole list.
                friendAdapter.setNewData(if (key.isEmpty()) mutableListOf()
                else friendList.filter { it.name?.contains(key, true) == true })
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        friendAdapter.setOnItemClickListener { _, view, position ->
            hideKeyboard(view.windowToken)
            // The position indexes the filtered data now shown, not friendList, so a click gives
            // the friend displayed on that row.
            val friend = friendAdapter.data[position]
            // The chat target comes from getRongUserId with the friend's id and type, and a null
            // type falls back to USER_TYPE_OWNER.
            ImRongHelper.getInstance().startConversation(
                this,
                Conversation.ConversationType.PRIVATE,
                ImRongHelper.getInstance().getRongUserId(friend.id, friend.type ?: ImRongHelper.USER_TYPE_OWNER),
                friend.name,
                null
            )
        }
    }
}
