// Stand-in for jaaksi pickerview: one wheel column over a list of items.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import java.util.List;

public class PickerView<T> extends NumberPicker {
    private List<T> items;
    private DefaultCenterDecoration decoration;

    public PickerView(Context context) {
        super(context);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /** Shows labels[i] for items[i] and selects the given index. */
    public void setItems(List<T> items, String[] labels, int selected) {
        this.items = items;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.size() - 1));
        setDisplayedValues(labels);
        setValue(Math.max(0, Math.min(selected, items.size() - 1)));
    }

    public T getSelectedItem() {
        return items.get(getValue());
    }

    /** The selected row takes centerColor; NumberPicker draws all rows in one color. */
    public void setColor(int centerColor, int outColor) {
        setTextColor(centerColor);
    }

    /** Sizes in dp; NumberPicker draws all rows at one size, the larger. */
    public void setTextSize(int minText, int maxText) {
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(minText, maxText),
                getResources().getDisplayMetrics()));
    }

    public void setCenterDecoration(DefaultCenterDecoration decoration) {
        this.decoration = decoration;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (decoration != null) decoration.drawIndicator(canvas, 0, getHeight() / 3, getWidth(), getHeight() * 2 / 3);
    }
}
