/*
 * Replaces the stock conversation-list row with a custom layout while still drawing each row's
 * content through the provider that is registered for its conversation type. newView inflates the
 * row and stores a ViewHolder in the view's tag, and bindView reads that holder back on every
 * bind. After the provider fills the content, bindView sets the background, click handlers, avatar
 * and unread badge itself. Clicks go to the listener given to setOnPortraitItemClick, which keeps
 * its own copy of it. For a destruct-type latest message, bindView also asks the client whether
 * that message still exists.
 */
package com.sysarel.zhongtian.im

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysarel.zhongtian.R
import io.rong.common.RLog
import io.rong.eventbus.EventBus
import io.rong.imkit.RongContext
import io.rong.imkit.model.Event
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.AsyncImageView
import io.rong.imkit.widget.ProviderContainerView
import io.rong.imkit.widget.adapter.ConversationListAdapter
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message

/**
 * mContext, not the context argument, is what newView inflates with.
 */
class ConversationListAdapterEx(var mContext: Context): ConversationListAdapter(mContext) {

    /**
     * Row listeners read this field when the click happens, not at bind time, so a listener set
     * after binding still takes effect.
     */
    private var mOnPortraitItemClick: OnPortraitItemClick ?= null

    override fun newView(context: Context?, position: Int, group: ViewGroup?): View {
        // Every row view must come from here, because bindView casts the tag to ViewHolder and
        // fails on any other view.
        val view: View = LayoutInflater.from(mContext).inflate(
                R.layout.rc_item_conversation_ex, group, false
        )
        val holder = ViewHolder(view)
        view.tag = holder
        return view
    }

    override fun bindView(v: View, position: Int, data: UIConversation?) {
        val holder = v.tag as ViewHolder
        if (data == null) {
            return
        }
        // The provider is looked up by the enum name of the conversation type. If no provider is
        // found, bindView returns early, and a recycled row keeps whatever it was last bound to.
        val provider = RongContext.getInstance().getConversationTemplate(data.conversationType.name)
        if (provider == null) {
            RLog.e("ConversationListAdapter", "provider is null")
            return
        }
        // The container inflates the provider's view, and the provider then fills it with this
        // row's data.
        val providerView = holder.contentView.inflate(provider)
        provider.bindView(providerView, position, data)
        if (data.isTop) {
            holder.layout.setBackgroundResource(R.drawable.rc_item_top_list_selector)
        } else {
            holder.layout.setBackgroundResource(R.drawable.rc_item_list_selector)
        }
        holder.layout.setOnClickListener { v -> mOnPortraitItemClick?.onPortraitItemClick(v, data) }
        // With no listener set, a long click is left unhandled.
        holder.layout.setOnLongClickListener { v -> mOnPortraitItemClick?.onPortraitItemLongClick(v, data) ?: false }
        // Only GROUP and DISCUSSION get their own fallback drawable; PRIVATE and every other type
        // share rc_default_portrait.
        var defaultRes: Int = when {
            data.conversationType === Conversation.ConversationType.GROUP -> R.drawable.rc_default_group_portrait
            data.conversationType === Conversation.ConversationType.DISCUSSION -> R.drawable.rc_default_discussion_portrait
            data.conversationType === Conversation.ConversationType.PRIVATE -> R.drawable.rc_default_portrait
            else -> R.drawable.rc_default_portrait
        }
        // A gathered conversation always shows the default portrait, even when an iconUrl is
        // present.
        if (data.conversationGatherState) {
            holder.leftImageView.setAvatar(null, defaultRes)
        } else {
            if (data.iconUrl != null) {
                holder.leftImageView.setAvatar(data.iconUrl.toString(), defaultRes)
            } else {
                holder.leftImageView.setAvatar(null, defaultRes)
            }
        }
        // Examples: a count of 150 shows "99+", 7 shows "7", and 0 or below hides the badge.
        if (data.unReadMessageCount > 0) {
            if (data.unReadMessageCount > 99) {
                holder.rightUnReadView.text = "99+"
            } else {
                holder.rightUnReadView.text = data.unReadMessageCount.toString()
            }
            holder.rightUnReadView.visibility = View.VISIBLE
        } else {
            holder.rightUnReadView.visibility = View.GONE
        }
        // The lookup is asynchronous. If the latest message no longer exists (null result), a
        // MessageDeleteEvent with its id is posted. Errors are ignored.
        if (data.messageContent != null && data.messageContent.isDestruct) {
            RongIMClient.getInstance().getMessage(data.latestMessageId, object : RongIMClient.ResultCallback<Message>() {
                override fun onSuccess(message: Message?) {
                    if (message == null) {
                        EventBus.getDefault().post(Event.MessageDeleteEvent(data.latestMessageId))
                    }
                }
                override fun onError(e: RongIMClient.ErrorCode) {
                }
            })
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    /**
     * The listener goes to the superclass and is also stored here, because this adapter's own row
     * handlers read the local copy.
     */
    override fun setOnPortraitItemClick(onPortraitItemClick: OnPortraitItemClick?) {
        super.setOnPortraitItemClick(onPortraitItemClick)
        mOnPortraitItemClick = onPortraitItemClick
    }

    /**
     * Caches the four lookups once per row view. Each id must exist in rc_item_conversation_ex,
     * since the properties are non-null.
     */
    private class ViewHolder(itemView: View) {
        var layout: View = itemView.findViewById(R.id.rc_item_conversation)
        var rightUnReadView: TextView = itemView.findViewById(R.id.tv_unread)
        var leftImageView: AsyncImageView = itemView.findViewById(R.id.rc_left)
        var contentView: ProviderContainerView = itemView.findViewById(R.id.rc_content)
    }
}
