// Stand-in for the IM kit's registry of message long-click actions.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.widget.provider.MessageItemLongClickAction;

public class RongMessageItemLongClickActionManager {
    private static final RongMessageItemLongClickActionManager INSTANCE = new RongMessageItemLongClickActionManager();
    /**
     * Starts empty, unlike the real manager, which has default copy/delete actions.
     */
    private final List<MessageItemLongClickAction> actions = new ArrayList<>();

    public static RongMessageItemLongClickActionManager getInstance() {
        return INSTANCE;
    }

    public void addMessageItemLongClickAction(MessageItemLongClickAction action) {
        actions.add(action);
    }

    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return actions;
    }
}
