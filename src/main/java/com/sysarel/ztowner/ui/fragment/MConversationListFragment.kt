/*
 * Shows the signed-in user's IM conversations in a ListView backed by ConversationListAdapterEx,
 * with an empty-state text when there are none. onViewCreated builds the adapter, subscribes to
 * the IM event bus and does the first load. Every bus event afterwards reloads the whole list from
 * the IM store. Taps and long taps on a row are offered first to the app-wide conversation
 * behaviour listener.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.sysarel.zhongtian.im.ConversationListAdapterEx
import com.sysarel.ztowner.R
import io.rong.eventbus.EventBus
import io.rong.imkit.RongIM
import io.rong.imkit.model.Event
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.adapter.ConversationListAdapter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

/**
 * Conversation tab of FriendFragment: every IM conversation, newest first, reloaded whenever the
 * IM store changes. A tap opens the chat unless the app's behaviour listener takes it.
 */
class MConversationListFragment : Fragment(), ConversationListAdapter.OnPortraitItemClick {

    private lateinit var adapter: ConversationListAdapterEx

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_m_conversation_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is lateinit and is created here, before the bus registration and the first
        // load, because both of them call loadConversations, which writes to it.
        adapter = ConversationListAdapterEx(requireContext())
        adapter.setOnPortraitItemClick(this)
        val listView = view.findViewById<ListView>(R.id.lv_conversation)
        listView.emptyView = view.findViewById(R.id.tv_empty)
        listView.adapter = adapter
        // Registering only after the adapter exists means an event delivered right away cannot
        // reach the adapter before it is initialised.
        EventBus.getDefault().register(this)
        loadConversations()
    }

    override fun onDestroyView() {
        // Unregisters when the view goes away, matching the registration in onViewCreated, so that
        // later events no longer reload a list whose view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun loadConversations() {
        RongIM.getInstance().getConversationList(object : RongIMClient.ResultCallback<List<Conversation>>() {
            override fun onSuccess(conversations: List<Conversation>?) {
                // The list is cleared and then filled with the whole result, so repeated reloads
                // never duplicate rows. A null result becomes an empty list, which shows tv_empty.
                adapter.clear()
                adapter.addCollection(conversations.orEmpty().map { UIConversation.obtain(it) })
                adapter.notifyDataSetChanged()
            }

            // On an error the rows already shown stay unchanged.
            override fun onError(errorCode: RongIMClient.ErrorCode?) {}
        })
    }

    /**
     * The bus calls the onEvent overload that matches the type of the posted object. New messages,
     * deletions, conversation changes and user-info updates all trigger the same full reload.
     */
    fun onEvent(message: Message) = loadConversations()

    fun onEvent(event: Event.MessageDeleteEvent) = loadConversations()

    fun onEvent(conversation: Conversation) = loadConversations()

    fun onEvent(user: UserInfo) = loadConversations()

    override fun onPortraitItemClick(v: View, data: UIConversation) {
        // A listener that returns true has handled the tap. With no listener, or a false result,
        // the chat opens with the conversation's type, target id and title.
        if (RongIM.getConversationListBehaviorListener()?.onConversationClick(requireContext(), v, data) == true) return
        RongIM.getInstance().startConversation(requireContext(), data.conversationType, data.conversationTargetId,
            data.getUIConversationTitle())
    }

    override fun onPortraitItemLongClick(v: View, data: UIConversation): Boolean {
        // Returns false when no listener is set, so the long tap is not consumed.
        return RongIM.getConversationListBehaviorListener()?.onConversationLongClick(requireContext(), v, data) == true
    }
}
