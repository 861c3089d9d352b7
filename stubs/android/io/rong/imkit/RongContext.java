// Stand-in for the IM kit's context: holds the message and conversation row templates.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.DefaultConversationProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> messageTemplates = new HashMap<>();
    private final IContainerItemProvider.ConversationProvider conversationTemplate = new DefaultConversationProvider();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return instance;
    }

    // Keyed by the body type named in the provider's @ProviderTag; a later provider for the same type replaces the earlier.
    void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        messageTemplates.put(tag.messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        return messageTemplates.get(type);
    }

    // Every conversation type shares one row layout here.
    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        return conversationTemplate;
    }

    // The stand-in's chat screen has no unread / new-message jump icons.
    public void showUnreadMessageIcon(boolean show) {
    }

    public void showNewMessageIcon(boolean show) {
    }
}
