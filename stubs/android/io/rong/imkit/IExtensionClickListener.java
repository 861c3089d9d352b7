// Stand-in for the IM kit's input-bar listener: the send button hands over the typed text.
package io.rong.imkit;

import android.view.View;

public interface IExtensionClickListener {
    void onSendToggleClick(View v, String text);
}
