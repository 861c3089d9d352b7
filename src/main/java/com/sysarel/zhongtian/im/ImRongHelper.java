/*
 * Wraps the RongIM SDK as a process-wide singleton that registers itself for connection, send,
 * receive, unread-count, user-info, conversation-click and mention callbacks. The static init must
 * run first to start the SDK with a Context; initRongIm then registers custom message types,
 * templates, extension modules, the recall long-click action and the listeners. The app provides
 * the signed-in user through OnConstCallback, and that ZTUser feeds the current-user record and
 * token reconnects. The public operations (connect, send, insert, delete, clear, remove) turn SDK
 * result callbacks into calls on an RxJava Observer<Boolean>, and none of them calls onComplete.
 */
package com.sysarel.zhongtian.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.helper.Logger;

import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.ToastUtils;
import com.sysarel.zhongtian.R;
import com.sysarel.zhongtian.app.ZTApplication;
import com.sysarel.zhongtian.helper.Constants;
import com.sysarel.zhongtian.im.message.RCScoreMessage;
import com.sysarel.zhongtian.im.message.RCScoreMessageProvider;
import com.sysarel.zhongtian.im.message.TextMessageItemProvider;
import com.sysarel.zhongtian.net.AppService;
import com.sysarel.zhongtian.net.CallbackSubscriber;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imkit.widget.provider.RecallMessageItemProvider;
import io.rong.imkit.widget.provider.SightMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 融云帮助类
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class ImRongHelper implements RongIMClient.OnReceiveMessageListener,
        RongIM.OnSendMessageListener, RongIMClient.ConnectionStatusListener, IUnReadMessageObserver, RongIM.ConversationListBehaviorListener
    , RongIM.UserInfoProvider, RongIM.ConversationClickListener, IMentionedInputListener {
    // Set by init and shared statically, independent of the singleton instance.
    private static Context context = null;
    // Bound to the main looper; quit posts logout through it.
    private Handler handler = new Handler(Looper.getMainLooper());
    private static ImRongHelper instance = null;
    // Id of the last message stored by insertMessage; it is written only there.
    private int securityMessageId;
    // Supplies the signed-in user. While it is null, getUserInfo() falls back to an empty ZTUser,
    // and both setCurrentUserInfo and the token-reconnect path in onChanged do nothing.
    private OnConstCallback constCallback = null;

    public static final int USER_TYPE_OWNER = 1;        //1=业主
    public static final int USER_TYPE_EMPLOYEE = 2;    //2=员工

    // Asks the application's retrofit factory for an AppService on every call; getUserInfo(String)
    // uses it for profile lookups.
    public AppService appService() {
        return ZTApplication.Companion.getInstance()
                .retrofit(300L, true).createClazz(AppService.class);
    }

    private ImRongHelper() {
    }

    // Creates the instance lazily and checks again inside the class lock, so two threads that both
    // pass the first null check still create only one instance.
    public static ImRongHelper getInstance() {
        if (instance == null) {
            synchronized (ImRongHelper.class) {
                if (instance == null) {
                    instance = new ImRongHelper();
                }
            }
        }
        return instance;
    }

    // Must run before initRongIm or any other RongIM call, because it stores the context and
    // initializes the SDK.
    public static void init(Context con) {
        context = con;
        RongIM.init(context);
    }

    // Strips the single role prefix that getRongUserId adds, so "u42" gives "42"; an id that
    // itself begins with o or u also loses its first character. A null userId throws.
    public String getUserId(String userId) {
        if (userId.startsWith("o") || userId.startsWith("u")) return userId.substring(1);
        return userId;
    }

    // The prefix names the role of userId's user: "u" for an employee, "o" for an owner; any other
    // type comes back unprefixed.
    public String getRongUserId(String userId, int userType) {
        if (userType == USER_TYPE_EMPLOYEE) {
            return "u" + userId;
        } else if (userType == USER_TYPE_OWNER) {
            return "o" + userId;
        }
        return userId;
    }

    // Never returns null, so callers can read fields without checks; the result is an empty ZTUser
    // when the callback is missing or returns null.
    private ZTUser getUserInfo() {
        if (constCallback != null) {
            ZTUser ztUser = constCallback.getZTUser();
            if (ztUser != null) {
                return ztUser;
            }
        }
        return new ZTUser();
    }

    public void setConstCallback(OnConstCallback constCallback) {
        this.constCallback = constCallback;
    }

    public OnConstCallback getConstCallback() {
        return constCallback;
    }

    // Call once after init. Default extension modules are replaced first, then the custom and
    // sight message types and their templates are registered, then the listeners. The unread
    // observer covers group, private and system conversations, so onCountChanged fires for changes
    // in any of them.
    public void initRongIm() {
        setMyExtensionModule();
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.getInstance().setSendMessageListener(this);
        RongIM.registerMessageType(RCScoreMessage.class);
        RongIM.registerMessageTemplate(new RCScoreMessageProvider());
        RongIM.registerMessageTemplate(new TextMessageItemProvider());
        RongContext.getInstance().showUnreadMessageIcon(true);
        RongContext.getInstance().showNewMessageIcon(true);
        RongIM.registerMessageType(SightMessage.class);
        RongIM.registerMessageTemplate(new SightMessageItemProvider());
        RongIM.registerMessageTemplate(new RecallMessageItemProvider());
        RongIM.setConversationListBehaviorListener(this);
        initMessageItemLongClickAction();
        setInputProvider();
        RongIM.setConnectionStatusListener(this);
        RongMentionManager.getInstance().setMentionedInputListener(this);
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM);
    }

    @Override
    public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public void onCountChanged(int count) {
        getUnreadMsgCount();
    }

    // Results arrive through onNext: false for an empty token or a token the server rejects, true
    // when already connected or after a successful connect. Connect errors go to onError instead.
    // On success the current user info is set before observer.onNext(true), using the raw uid that
    // getRongUserId then prefixes.
    public void loginIM(String uid, String token, Observer<Boolean> observer) {
        if (TextUtils.isEmpty(token)) {
            observer.onNext(false);
            return;
        }
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        if (status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    Logger.e("connection-------------------------->", "聊天服务器连接成功");
                    setCurrentUserInfo(uid, token);
                    observer.onNext(true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    observer.onError(new Throwable(errorCode.getMessage()));
                }

                @Override
                public void onTokenIncorrect() {
                    observer.onNext(false);
                }
            });
        } else {
            observer.onNext(true);
        }
    }

    // Publishes the user only while connected and only when constCallback is set. The id gets the
    // role prefix for the user's type, and an empty portrait becomes a null Uri. The token
    // parameter is not read.
    public void setCurrentUserInfo(String uid, String token) {
        if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            if (constCallback != null) {
                ZTUser userInfo = getUserInfo();
                UserInfo user = new UserInfo(
                        getRongUserId(uid, userInfo.getUserType()),
                        userInfo.getUserName(),
                        TextUtils.isEmpty(userInfo.getPortrait()) ? null : Uri.parse(userInfo.getPortrait()));
                RongIM.getInstance().refreshUserInfoCache(user);
                RongIM.getInstance().setCurrentUserInfo(user);
            }
        }
    }

    // Asks for the unread total across private, group and system conversations and only logs it;
    // errors are dropped.
    public void getUnreadMsgCount() {
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                                                @Override
                                                public void onSuccess(Integer count) {
                                                    Logger.e("getUnreadMsgCount———————>>", count + "");
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode errorCode) {

                                                }
                                            }, Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM);
    }

    // Failure is reported as onNext(false), never onError. pushContent and pushData go to the SDK
    // unchanged, and the onAttached stage does nothing.
    public void sendMessage(String targetId, Conversation.ConversationType conversationType, MessageContent content, String pushContent, String pushData, Observer<Boolean> observer) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                observer.onNext(true);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                observer.onNext(false);
            }
        });
    }

    // Replaces earlier security tips. It fetches up to 10 "RC:SecurityTips" messages of the
    // conversation, deletes them all and then inserts content; when none are found it inserts
    // directly. A failed lookup goes to onError and inserts nothing.
    public void insertSecurityMessage(String targetId, Conversation.ConversationType conversationType, MessageContent content, Observer<Boolean> observer) {
        RongIM.getInstance().getHistoryMessages(conversationType, targetId, "RC:SecurityTips", -1, 10, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    int[] ids = new int[messages.size()];
                    for (int i = 0; i < messages.size(); i++) {
                        ids[i] = messages.get(i).getMessageId();
                    }
                    deleteMessageAndInsert(ids, targetId, conversationType, content, observer);
                } else {
                    insertMessage(targetId, conversationType, content, observer);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onError(new Throwable(errorCode.getMessage()));
            }
        });
    }

    // The insert runs only after the delete reports success; a delete failure is passed to
    // observer.onError and nothing is inserted.
    public void deleteMessageAndInsert(int[] messageIds, String targetId, Conversation.ConversationType conversationType, MessageContent content, Observer<Boolean> observer) {
        deleteMessage(messageIds, new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean isSuccess) {
                insertMessage(targetId, conversationType, content, observer);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Success maps to onNext(true) whatever Boolean the SDK returns; errors map to onError.
    public void deleteMessage(int[] messageIds, Observer<Boolean> observer) {
        RongIM.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onError(new Throwable(errorCode.getMessage()));
            }
        });
    }

    // Stores content in the local conversation as an outgoing message already marked SENT, without
    // sending it, and keeps its id in securityMessageId.
    public void insertMessage(String targetId, Conversation.ConversationType conversationType, MessageContent content, Observer<Boolean> observer) {
        RongIM.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT, content, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                securityMessageId = message.getMessageId();
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onError(new Throwable(errorCode.getMessage()));
            }
        });
    }

    public void loginOut() {
        RongIM.getInstance().logout();
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title, Bundle para) {
        if (TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException();
        }

        // Locale.US keeps the lowercased type name the same on every device locale.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();

        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // With CLEAR_TOP and SINGLE_TOP, an existing conversation activity in the task is brought
        // forward and receives the intent, instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (para != null) {
            intent.putExtras(para);
        }

        context.startActivity(intent);
    }

    public void loadUser(String userId) {

    }

    // On TOKEN_INCORRECT it reconnects with the token from the cached ZTUser and ignores the
    // outcome; an empty token is only logged. Being kicked offline by another client logs out.
    // Other statuses are ignored.
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) {
            if (constCallback == null)
                return;
            String cacheToken = getUserInfo().getToken();
            if (!TextUtils.isEmpty(cacheToken)) {
                RongIM.connect(cacheToken, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onTokenIncorrect() {

                    }

                });
            } else {
                Log.e("seal", "token is empty, can not reconnect");
            }
        } else if (connectionStatus ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            quit();
        }
    }

    // Logout is posted to the main looper rather than run inside the status callback.
    private void quit() {
        handler.post(() -> {
            RongIM.getInstance().logout();
        });

    }

    // Passes each outgoing message through unchanged.
    @Override
    public Message onSend(Message message) {
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        return true;
    }

    @Override
    public boolean onReceived(Message message, int left) {
        return false;
    }

    // Starts an asynchronous profile request and returns null at once, so the SDK has no info for
    // this id on this call. When the response status is RESPONSE_OK and data is present, name and
    // avatar are read (absent keys give null, an empty avatar gives a null Uri). The result is
    // then pushed to the SDK with refreshUserInfoCache.
    @Override
    public UserInfo getUserInfo(String userId) {
        CallbackSubscriber<JsonObject> observer = new CallbackSubscriber<>();
        appService().getUserInfo(userId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        observer.callback(httpResult -> {
            if (httpResult.getStatus() == Constants.RESPONSE_OK) {
                JsonObject data = httpResult.getData();
                if (data != null) {
                    String name = data.has("name") ? data.get("name").getAsString() : null;
                    String avatar = data.has("avatar") ? data.get("avatar").getAsString() : null;
                    UserInfo userInfo = new UserInfo(userId, name, TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
            }

        });
        return null;
    }

    // Both success and failure arrive through onNext, as true and false.
    public void clearMessages(Conversation.ConversationType conversationType, String targetId, Observer<Boolean> observer) {
        RongIM.getInstance().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onNext(false);
            }
        });
    }

    // Like clearMessages, a failure is reported as onNext(false) rather than onError.
    public void removeConversation(Conversation.ConversationType conversationType, String targetId, Observer<Boolean> observer) {
        RongIM.getInstance().removeConversation(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onNext(false);
            }
        });
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    // Returns true, unlike the other click hooks here, so the portrait click is reported as
    // handled.
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
        return true;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    // Registers this object as the receive listener, as the user-info provider with caching of
    // returned info enabled, and as the conversation click listener.
    private void setInputProvider() {
        RongIM.setOnReceiveMessageListener(this);
        RongIM.setUserInfoProvider(this, true);
        RongIM.setConversationClickListener(this);
    }

    /**
     * 移除所有默认扩展模块，再注册自己的扩展模块
     */
    private void setMyExtensionModule() {
        // Each module is removed from the returned list through the iterator and then unregistered
        // from the manager, so none of the defaults remain when the two app modules are
        // registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        Iterator<IExtensionModule> iterator = moduleList.iterator();
        while (iterator.hasNext()) {
            IExtensionModule module = iterator.next();
            iterator.remove();
            RongExtensionManager.getInstance().unregisterExtensionModule(module);
        }
        RongExtensionManager.getInstance().registerExtensionModule(new SampleExtensionModule());
        RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
    }

    /**
     * 构建推送内容。
     */
    private String getPushContent(Context context, UIMessage message) {
        // The name stays empty when the SDK has no cached info for the sender, so the recall
        // notice then shows no name.
        String name = "";
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        if (userInfo != null) {
            name = userInfo.getName();
        }
        return context.getString(R.string.rc_user_recalled_message, name);
    }

    private void initMessageItemLongClickAction() {//消息长按事件
        // Adds a recall entry to the message long-click menu. When the network is unavailable the
        // action only shows a toast; otherwise it recalls with push text from getPushContent. Both
        // paths return true.
        MessageItemLongClickAction messageRecallAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rc_dialog_item_message_recall)
                .actionListener((context, message) -> {
                    if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                        ToastUtils.s(context, context.getResources().getString(R.string.rc_recall_failed_for_network_unavailable));
                        return true;
                    }
                    RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(context, message));

                    return true;
                }).showFilter(uiMessage -> {
                    // Only text and image messages that are not canceled, in group or private
                    // conversations, reach the time check; every other message hides the entry.
                    if ((uiMessage.getContent() instanceof TextMessage
                            || uiMessage.getContent() instanceof ImageMessage)
                            && uiMessage.getSentStatus() != Message.SentStatus.CANCELED
                            && (uiMessage.getConversationType() == Conversation.ConversationType.GROUP || uiMessage.getConversationType() == Conversation.ConversationType.PRIVATE)) {
                        // getDeltaTime is the offset of the local clock from the server clock, so
                        // normalTime estimates server time and can be compared with getSentTime.
                        long deltaTime = RongIM.getInstance().getDeltaTime();
                        long normalTime = System.currentTimeMillis() - deltaTime;
                        boolean isSent = (uiMessage.getSentStatus() != Message.SentStatus.SENDING) && (uiMessage.getSentStatus() != Message.SentStatus.FAILED);
                        // These defaults keep recall disabled if the resources are missing, so the
                        // filter then returns false.
                        int messageRecallInterval = -1;
                        boolean enableMessageRecall = false;

                        try {
                            //从资源配置读取是否允许撤回及撤回时限（秒）
                            enableMessageRecall = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
                            messageRecallInterval = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
                        } catch (Resources.NotFoundException e) {
                            Logger.e("RongMessageItemLongClickActionManager", "rc_message_recall_interval not configure in rc_config.xml");
                            e.printStackTrace();
                        }
                        // Only the user's own messages can be recalled, in a group as in a
                        // private chat.
                        return isSent && enableMessageRecall && (normalTime - uiMessage.getSentTime()) <= (messageRecallInterval * 1000)
                                && TextUtils.equals(uiMessage.getSenderUserId(), RongIM.getInstance().getCurrentUserId())
                                && (uiMessage.getConversationType() != Conversation.ConversationType.CUSTOMER_SERVICE)
                                && (uiMessage.getConversationType() != Conversation.ConversationType.APP_PUBLIC_SERVICE)
                                && (uiMessage.getConversationType() != Conversation.ConversationType.PUBLIC_SERVICE)
                                && (uiMessage.getConversationType() != Conversation.ConversationType.SYSTEM)
                                && (uiMessage.getConversationType() != Conversation.ConversationType.CHATROOM)
                                ;
                    }
                    return false;
                }).build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(messageRecallAction);
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    // Implemented by the app to supply the signed-in user, which getUserInfo() reads.
    public interface OnConstCallback {

        ZTUser getZTUser();

        Class<? extends Activity> getOptionSucActivity();

    }
}
