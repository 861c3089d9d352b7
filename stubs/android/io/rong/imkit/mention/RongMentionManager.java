// Stand-in for the IM kit's mention manager; the stand-in's input has no member picker, so the listener is only kept.
package io.rong.imkit.mention;

public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();
    private IMentionedInputListener listener;

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }
}
