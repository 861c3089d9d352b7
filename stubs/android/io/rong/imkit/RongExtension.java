// Stand-in for the IM kit's chat input bar: text input, emoticon/plugin panels from the registered extension modules, send button.
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {
    private final EditText input;
    private final Button pluginToggle;
    private final LinearLayout emoticonPanel;
    private final LinearLayout pluginPanel;
    private final List<IExtensionModule> attached = new ArrayList<>();
    private Fragment fragment;
    private IExtensionClickListener listener;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button emoticonToggle = addButton(bar, "\u263A");
        pluginToggle = addButton(bar, "+");
        // The bar has no voice-input switch, unlike the real kit's input bar, which can switch to
        // hold-to-talk recording.
        Button send = addButton(bar, "发送");
        addView(bar);
        emoticonPanel = addPanel();
        pluginPanel = addPanel();
        emoticonToggle.setOnClickListener(v -> toggle(emoticonPanel, pluginPanel));
        pluginToggle.setOnClickListener(v -> toggle(pluginPanel, emoticonPanel));
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().isEmpty() || listener == null) return;
            listener.onSendToggleClick(v, text);
            input.setText("");
        });
    }

    private Button addButton(LinearLayout bar, String label) {
        Button b = new Button(getContext());
        b.setText(label);
        bar.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return b;
    }

    private LinearLayout addPanel() {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(VERTICAL);
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return panel;
    }

    private void toggle(View show, View hide) {
        hide.setVisibility(GONE);
        show.setVisibility(show.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        this.listener = listener;
    }

    // Attaches every registered module and builds the panels for this conversation.
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        detachModules();
        emoticonPanel.removeAllViews();
        pluginPanel.removeAllViews();
        LinearLayout plugins = new LinearLayout(getContext());
        pluginPanel.addView(plugins);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            attached.add(module);
            List<IEmoticonTab> tabs = module.getEmoticonTabs();
            if (tabs != null) {
                for (IEmoticonTab tab : tabs) emoticonPanel.addView(tab.obtainTabPager(getContext()));
            }
            List<IPluginModule> modules = module.getPluginModules(conversationType);
            if (modules != null) {
                for (IPluginModule plugin : modules) plugins.addView(pluginView(plugin));
            }
        }
        pluginToggle.setVisibility(plugins.getChildCount() > 0 ? VISIBLE : GONE);
    }

    private View pluginView(IPluginModule plugin) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(24, 16, 24, 16);
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(plugin.obtainDrawable(getContext()));
        TextView title = new TextView(getContext());
        title.setText(plugin.obtainTitle(getContext()));
        item.addView(icon);
        item.addView(title);
        // A plugin gets only the fragment and this bar; nothing here routes activity results back
        // to its onActivityResult, whereas the real RongExtension offers
        // startActivityForPluginResult for that.
        item.setOnClickListener(v -> {
            pluginPanel.setVisibility(GONE);
            plugin.onClick(fragment, this);
        });
        return item;
    }

    private void detachModules() {
        for (IExtensionModule module : attached) module.onDetachedFromExtension();
        attached.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        detachModules();
        super.onDetachedFromWindow();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return input;
    }
}
