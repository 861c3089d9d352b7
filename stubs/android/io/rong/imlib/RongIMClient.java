// Stand-in for the IM client library: a local in-memory message store (no server) that posts each change on io.rong.eventbus.EventBus.
package io.rong.imlib;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

// connect() accepts any non-empty token. Events posted: a Message when stored or changed, an
// Event.MessageDeleteEvent when deleted, a Conversation when cleared, read or removed.
public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED("not connected"), PARAMETER_ERROR("message type not registered");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {NETWORK_UNAVAILABLE, CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT}

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private int lastMessageId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener statusListener;
    private String currentUserId;

    private RongIMClient() {
        messageTypes.put(objectName(TextMessage.class), TextMessage.class);
        messageTypes.put(objectName(RecallNotificationMessage.class), RecallNotificationMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        INSTANCE.messageTypes.put(objectName(type), type);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
            return;
        }
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(INSTANCE.currentUserId);
    }

    public void logout() {
        currentUserId = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (statusListener != null) statusListener.onChanged(newStatus);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            message.setSentStatus(Message.SentStatus.FAILED);
            callback.onError(message, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (!store(message, Message.SentStatus.SENDING)) {
            callback.onError(message, ErrorCode.PARAMETER_ERROR);
            return;
        }
        callback.onAttached(message);
        // No server: the message is delivered as soon as it is stored.
        message.setSentStatus(Message.SentStatus.SENT);
        EventBus.getDefault().post(message);
        callback.onSuccess(message);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        if (!store(message, sentStatus)) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        EventBus.getDefault().post(message);
        callback.onSuccess(message);
    }

    // The body is stored as a copy decoded from its encoded bytes, through the type registered for its object name.
    private boolean store(Message message, Message.SentStatus sentStatus) {
        MessageContent content = message.getContent();
        String objectName = content == null ? null : objectName(content.getClass());
        Class<? extends MessageContent> type = messageTypes.get(objectName);
        if (type == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return false;
        }
        try {
            message.setContent(type.getConstructor(byte[].class).newInstance((Object) content.encode()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a public (byte[]) constructor", e);
        }
        message.setObjectName(objectName);
        message.setMessageId(++lastMessageId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(currentUserId);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(sentStatus);
        messages.add(message);
        String key = key(message.getConversationType(), message.getTargetId());
        if (!conversations.containsKey(key)) {
            Conversation c = new Conversation();
            c.setConversationType(message.getConversationType());
            c.setTargetId(message.getTargetId());
            conversations.put(key, c);
        }
        return true;
    }

    public void recallMessage(Message message, ResultCallback<RecallNotificationMessage> callback) {
        Message stored = find(message.getMessageId());
        if (stored == null) {
            callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        RecallNotificationMessage notice = new RecallNotificationMessage(currentUserId);
        stored.setContent(notice);
        stored.setObjectName(objectName(RecallNotificationMessage.class));
        EventBus.getDefault().post(stored);
        callback.onSuccess(notice);
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        callback.onSuccess(find(messageId));
    }

    private Message find(int messageId) {
        for (Message m : messages) {
            if (m.getMessageId() == messageId) return m;
        }
        return null;
    }

    // Newest first: up to count messages older than oldestMessageId (-1 = from the newest), of objectName if given.
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName,
                                   int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && result.size() < count; i--) {
            Message m = messages.get(i);
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)
                    && (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId)
                    && (objectName == null || objectName.equals(m.getObjectName()))) {
                result.add(m);
            }
        }
        callback.onSuccess(result);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            int id = it.next().getMessageId();
            for (int d : messageIds) {
                if (d == id) {
                    it.remove();
                    break;
                }
            }
        }
        EventBus.getDefault().post(new Event.MessageDeleteEvent(messageIds));
        callback.onSuccess(true);
    }

    // The conversation stays in the list with no messages.
    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            Message m = it.next();
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)) it.remove();
        }
        postConversation(type, targetId);
        callback.onSuccess(true);
    }

    // Drops the conversation from the list; its messages stay and bring it back with the next one stored.
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation removed = conversations.remove(key(type, targetId));
        if (removed != null) EventBus.getDefault().post(removed);
        callback.onSuccess(removed != null);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        for (Message m : messages) {
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)
                    && m.getSentStatus() == Message.SentStatus.RECEIVED) {
                m.setSentStatus(Message.SentStatus.READ);
            }
        }
        postConversation(type, targetId);
        callback.onSuccess(true);
    }

    private void postConversation(Conversation.ConversationType type, String targetId) {
        Conversation c = conversations.get(key(type, targetId));
        if (c != null) EventBus.getDefault().post(fill(c));
    }

    // Newest conversation first; all types when none are given.
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (types.length == 0 || Arrays.asList(types).contains(c.getConversationType())) result.add(fill(c));
        }
        java.util.Collections.sort(result, (a, b) -> Long.compare(sentTime(b), sentTime(a)));
        callback.onSuccess(result);
    }

    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        callback.onSuccess(getUnreadCount(types));
    }

    // Unread = received messages not yet marked read.
    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation c : conversations.values()) {
            if (Arrays.asList(types).contains(c.getConversationType())) count += fill(c).getUnreadMessageCount();
        }
        return count;
    }

    private Conversation fill(Conversation c) {
        Message latest = null;
        int unread = 0;
        for (Message m : messages) {
            if (m.getConversationType() != c.getConversationType() || !TextUtils.equals(m.getTargetId(), c.getTargetId())) continue;
            latest = m;
            if (m.getSentStatus() == Message.SentStatus.RECEIVED) unread++;
        }
        c.setLatestMessage(latest);
        c.setUnreadMessageCount(unread);
        return c;
    }

    private static long sentTime(Conversation c) {
        return c.getLatestMessage() == null ? 0 : c.getLatestMessage().getSentTime();
    }

    public long getDeltaTime() {
        return 0;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private static String objectName(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? type.getName() : tag.value();
    }
}
