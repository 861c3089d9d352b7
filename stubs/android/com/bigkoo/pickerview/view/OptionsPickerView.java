// Stand-in for Android-PickerView: one wheel of options reporting the selected index on returnData().
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;
import com.bigkoo.pickerview.configure.PickerOptions;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel = newWheel(initWheelContainer("optionspicker"));
    }

    /** Shows each option's toString() and selects the first. */
    public void setPicker(List<T> optionsItems) {
        String[] labels = new String[optionsItems.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(optionsItems.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length == 0 ? null : labels);
        wheel.setValue(0);
    }

    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // The second and third indexes are always 0 and the view is null, unlike the library,
            // which reports the clicked view.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, null);
        }
    }
}
