// Stand-in for the IM kit's list-row view of a conversation; title and portrait come from the user-info cache.
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private final Conversation conversation;
    private final String title;
    private final Uri iconUrl;

    private UIConversation(Conversation conversation) {
        this.conversation = conversation;
        UserInfo user = conversation.getConversationType() == Conversation.ConversationType.PRIVATE
                ? RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId()) : null;
        // Non-private chats show the raw target id here; the real class also looks up group names.
        title = user != null && user.getName() != null ? user.getName() : conversation.getTargetId();
        iconUrl = user != null ? user.getPortraitUri() : null;
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    /**
     * Fixed false here; the real class reports the conversation's pinned state.
     */
    public boolean isTop() {
        return false;
    }

    // This stand-in never gathers conversations into one row.
    public boolean getConversationGatherState() {
        return false;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public MessageContent getMessageContent() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? null : latest.getContent();
    }

    public int getLatestMessageId() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? -1 : latest.getMessageId();
    }

    public long getUIConversationTime() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? 0 : latest.getSentTime();
    }
}
