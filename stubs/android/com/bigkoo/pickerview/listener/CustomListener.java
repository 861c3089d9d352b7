// Stand-in for Android-PickerView: hands over the inflated custom layout so the caller binds its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
