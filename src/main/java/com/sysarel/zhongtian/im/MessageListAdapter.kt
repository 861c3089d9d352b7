/*
 * Binds one row per UIMessage. Each row has a time label, left and right portraits, and a body
 * drawn by the provider registered for the message's content class. The provider's ProviderTag
 * decides whether the row is centred and whether portraits appear. Clicks and long clicks go to
 * the app's conversation click listener first, and the provider sees them only if that listener
 * does not return true.
 */
package com.sysarel.zhongtian.im

import android.content.Context
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.R
import io.rong.imkit.RongContext
import io.rong.imkit.RongIM
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.AsyncImageView
import io.rong.imkit.widget.ProviderContainerView
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

/**
 * Message rows of a conversation. Each body is drawn by the provider registered for its content type;
 * sent messages sit on the right, received on the left. The item id is the message id, so
 * findPosition(id) locates a message.
 */
class MessageListAdapter(context: Context) : BaseMessageAdapter<UIMessage>(context) {

    companion object {
        // A time label is shown above a message sent more than five minutes after the one before it.
        private const val TIME_GAP = 5 * 60 * 1000L
    }

    override fun getItemCount(): Int = count

    /**
     * Returning the message id lets findPosition locate a row after a store event.
     */
    override fun getItemId(position: Int): Long = getItem(position)!!.messageId.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_im_message, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as Holder
        val data = getItem(position)!!
        val previous = if (position > 0) getItem(position - 1) else null
        // The first row always shows the time. After that, a gap of more than TIME_GAP (300000 ms)
        // shows it. For example, 10:00 then 10:06 shows "10:06", while 10:00 then 10:04 hides the
        // label.
        h.time.visibility = if (previous == null || data.sentTime - previous.sentTime > TIME_GAP) View.VISIBLE else View.GONE
        h.time.text = DateFormat.format("MM-dd HH:mm", data.sentTime)

        // The provider is looked up by the content's class and is null when none is registered for
        // it. The tag comes from that provider's annotation.
        @Suppress("UNCHECKED_CAST")
        val provider = RongContext.getInstance().getMessageTemplate(data.content.javaClass)
                as IContainerItemProvider.MessageProvider<MessageContent>?
        val tag = provider?.javaClass?.getAnnotation(ProviderTag::class.java)
        val send = data.messageDirection == Message.MessageDirection.SEND
        // A centred tag wins over direction; otherwise sent rows sit at the end and received rows
        // at the start.
        h.row.gravity = if (tag?.centerInHorizontal == true) Gravity.CENTER_HORIZONTAL else if (send) Gravity.END else Gravity.START
        // Portraits show unless a tag sets showPortrait to false, so a row without a provider
        // still shows one.
        val showPortrait = tag?.showPortrait != false
        h.left.visibility = if (showPortrait && !send) View.VISIBLE else View.GONE
        h.right.visibility = if (showPortrait && send) View.VISIBLE else View.GONE
        val portrait = if (send) h.right else h.left
        // The user may not be cached yet, so the default portrait is used and the click passes a
        // null user with the sender id. onEvent(UserInfo) rebinds the row once the user arrives.
        val user = RongUserInfoManager.getInstance().getUserInfo(data.senderUserId)
        portrait.setAvatar(user?.portraitUri?.toString(), R.drawable.rc_default_portrait)
        portrait.setOnClickListener {
            RongIM.getConversationClickListener()?.onUserPortraitClick(mContext, data.conversationType, user, data.senderUserId)
        }

        // Without a provider only the time and portrait remain, and the body is hidden.
        if (provider == null) {
            h.content.visibility = View.GONE
            return
        }
        h.content.visibility = View.VISIBLE
        // The container inflates the provider's view, and the provider then fills it for this
        // position.
        val view = h.content.inflate(provider)
        provider.bindView(view, position, data)
        // The app's click listener sees each click first; returning true keeps it from the provider.
        view.setOnClickListener {
            if (RongIM.getConversationClickListener()?.onMessageClick(mContext, it, data.message) != true) {
                provider.onItemClick(it, position, data.content, data)
            }
        }
        view.setOnLongClickListener {
            if (RongIM.getConversationClickListener()?.onMessageLongClick(mContext, it, data.message) != true) {
                provider.onItemLongClick(it, position, data.content, data)
            }
            // Returning true consumes every long click, so no ordinary click follows it.
            true
        }
    }

    private inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView = findViewById(itemView, R.id.tv_time)
        val row: LinearLayout = findViewById(itemView, R.id.ll_message)
        val left: AsyncImageView = findViewById(itemView, R.id.iv_left)
        val right: AsyncImageView = findViewById(itemView, R.id.iv_right)
        val content: ProviderContainerView = findViewById(itemView, R.id.rc_content)
    }
}
