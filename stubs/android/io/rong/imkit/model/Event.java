// Stand-in for the IM kit's event types posted on its EventBus.
package io.rong.imkit.model;

public class Event {
    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }
}
