/*
 * Shows one conversation. onViewCreated reads the type and target id from the arguments, connects
 * the RongExtension input bar, registers for IM events, loads up to 100 messages from the store
 * and clears the unread status. Later changes come in through the onEvent overloads and are
 * applied row by row, except that a Conversation event reloads the whole list. Sending goes
 * through ImRongHelper, and the new message comes back as a Message event. The event subscription
 * starts in onViewCreated and ends in onDestroyView.
 */
package com.sysarel.zhongtian.im

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.rong.eventbus.EventBus
import io.rong.imkit.IExtensionClickListener
import io.rong.imkit.RongExtension
import io.rong.imkit.RongIM
import io.rong.imkit.model.Event
import io.rong.imkit.model.UIMessage
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage

/**
 * One conversation: its messages, oldest at the top, and the input bar whose plugins (e.g. ScorePlugin)
 * open with this fragment. Store changes arrive as IM events and update the list in place.
 */
class ConversationFragment : Fragment(), IExtensionClickListener {

    companion object {
        private const val HISTORY_COUNT = 100

        /**
         * The type is stored by its enum name and read back with valueOf in onViewCreated, so the
         * fragment must be created here for its arguments to exist.
         */
        fun newInstance(type: Conversation.ConversationType, targetId: String) = ConversationFragment().apply {
            arguments = Bundle().apply {
                putString("type", type.name)
                putString("targetId", targetId)
            }
        }
    }

    private lateinit var conversationType: Conversation.ConversationType
    private lateinit var targetId: String
    private lateinit var adapter: MessageListAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_im_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails through requireArguments or !! if the fragment was created without newInstance.
        conversationType = Conversation.ConversationType.valueOf(requireArguments().getString("type")!!)
        targetId = requireArguments().getString("targetId")!!
        adapter = MessageListAdapter(requireContext())
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_message)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        val extension = view.findViewById<RongExtension>(R.id.rc_extension)
        // The extension needs the fragment so its plugins can open from here, and the listener so
        // that onSendToggleClick reaches this class.
        extension.setFragment(this)
        extension.setExtensionClickListener(this)
        extension.setConversation(conversationType, targetId)
        // Registering lets the bus deliver events to the onEvent methods below, chosen by their
        // parameter type. onDestroyView unregisters.
        EventBus.getDefault().register(this)
        loadMessages()
        // Marks the conversation read; both the result and any error are ignored.
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(t: Boolean?) {}
            override fun onError(errorCode: RongIMClient.ErrorCode?) {}
        })
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun loadMessages() {
        // -1 as the starting message id asks for the newest messages, at most HISTORY_COUNT of
        // them.
        RongIM.getInstance().getHistoryMessages(conversationType, targetId, -1, HISTORY_COUNT,
            object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(messages: List<Message>?) {
                    // The list is cleared first so that a reload triggered by
                    // onEvent(Conversation) does not duplicate rows.
                    adapter.clear()
                    // History comes newest first; the list shows it oldest first.
                    messages?.reversed()?.forEach { adapter.add(UIMessage.obtain(it)) }
                    adapter.notifyDataSetChanged()
                    scrollToEnd()
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {}
            })
    }

    private fun scrollToEnd() {
        // With an empty list there is no last position, so nothing scrolls.
        if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * TextUtils.equals keeps a null target id from throwing.
     */
    private fun isHere(message: Message) =
        message.conversationType == conversationType && TextUtils.equals(message.targetId, targetId)

    // A stored or changed (e.g. recalled) message.
    fun onEvent(message: Message) {
        if (!isHere(message)) return
        // Item ids are message ids. A message already listed, for example a recalled one, is
        // replaced in place, and an unknown one is appended at the bottom. For example, with ids
        // 3, 7 and 9, an update for 7 rebinds row 1, while a new message 12 becomes row 3 and is
        // scrolled to.
        val position = adapter.findPosition(message.messageId.toLong())
        if (position >= 0) {
            adapter.remove(position)
            adapter.add(UIMessage.obtain(message), position)
            adapter.notifyItemChanged(position)
        } else {
            adapter.add(UIMessage.obtain(message))
            adapter.notifyItemInserted(adapter.itemCount - 1)
            scrollToEnd()
        }
    }

    fun onEvent(event: Event.MessageDeleteEvent) {
        // Each id is looked up on its own because every removal shifts the positions of the rows
        // after it. Ids that are not in the list are skipped.
        event.messageIds.forEach { id ->
            val position = adapter.findPosition(id.toLong())
            if (position >= 0) {
                adapter.remove(position)
                adapter.notifyItemRemoved(position)
            }
        }
    }

    // The conversation was cleared, read or removed.
    fun onEvent(conversation: Conversation) {
        if (conversation.conversationType == conversationType && TextUtils.equals(conversation.targetId, targetId)) {
            loadMessages()
        }
    }

    // A sender's name or portrait arrived.
    fun onEvent(user: UserInfo) {
        // Every row is rebound because any row may show that user's portrait.
        adapter.notifyDataSetChanged()
    }

    override fun onSendToggleClick(v: View, text: String) {
        // The same text is passed as the message and as two further arguments. Only a reported
        // false shows the send-failed toast, and errors are dropped.
        ImRongHelper.getInstance().sendMessage(targetId, conversationType, TextMessage.obtain(text), text, text,
            object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(isSuccess: Boolean) {
                    if (!isSuccess) Toast.makeText(requireContext(), "发送失败", Toast.LENGTH_SHORT).show()
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }
}
