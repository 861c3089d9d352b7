// Stand-in for the IM kit's row-provider contract: message providers draw one body type, conversation providers one list row.
package io.rong.imkit.widget.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        // Offers the registered long-click actions whose filter accepts this message.
        public void onItemLongClick(View view, int position, K content, UIMessage message) {
            Context context = view.getContext();
            List<MessageItemLongClickAction> actions = new ArrayList<>();
            for (MessageItemLongClickAction action : RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions()) {
                if (action.filter(message)) actions.add(action);
            }
            if (actions.isEmpty()) return;
            String[] titles = new String[actions.size()];
            for (int i = 0; i < titles.length; i++) titles[i] = actions.get(i).getTitle(context);
            new AlertDialog.Builder(context)
                    .setItems(titles, (dialog, which) -> actions.get(which).onClick(context, message))
                    .show();
        }
    }

    interface ConversationProvider extends IContainerItemProvider<UIConversation> {
    }
}
