// Stand-in for the IM kit's default extension module: no plugins, one emoji tab that types into the input bar.
package io.rong.imkit;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83C\uDF39", "\u2764\uFE0F", "\uD83C\uDF89"};
    private RongExtension extension;

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        this.extension = extension;
    }

    @Override
    public void onDetachedFromExtension() {
        extension = null;
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // No plugins here, while the IM kit's default module supplies plugins such as image
        // sending.
        return new ArrayList<>();
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        List<IEmoticonTab> tabs = new ArrayList<>();
        tabs.add(context -> {
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            LinearLayout row = new LinearLayout(context);
            for (String emoji : EMOJI) {
                TextView item = new TextView(context);
                item.setText(emoji);
                item.setTextSize(24);
                item.setPadding(16, 8, 16, 8);
                item.setOnClickListener(v -> {
                    if (extension == null) return;
                    EditText input = extension.getInputEditText();
                    int start = Math.max(input.getSelectionStart(), 0), end = Math.max(input.getSelectionEnd(), 0);
                    input.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                });
                row.addView(item);
            }
            scroll.addView(row);
            return scroll;
        });
        return tabs;
    }
}
