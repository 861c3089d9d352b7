// Stand-in for the IM kit's emoticon tab: a page of emoticons shown in the input bar's emoticon panel.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.view.View;

public interface IEmoticonTab {
    View obtainTabPager(Context context);
}
