// Stand-in for jaaksi pickerview: a row of PickerView columns shown in a DefaultPickerDialog.
package org.jaaksi.pickerview.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import org.jaaksi.pickerview.dialog.DefaultPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

public abstract class BasePicker {
    /** Called for each new column before it is added, to style it and its layout params. */
    public interface Interceptor {
        void intercept(PickerView<Object> pickerView, LinearLayout.LayoutParams params);
    }

    protected final Context mContext;
    protected final LinearLayout mPickerContainer;
    protected Interceptor mInterceptor;
    private final DefaultPickerDialog mDialog;

    public BasePicker(Context context) {
        mContext = context;
        mPickerContainer = new LinearLayout(context);
        mDialog = new DefaultPickerDialog(context, this);
    }

    @SuppressWarnings("unchecked")
    protected <T> PickerView<T> addPicker() {
        PickerView<T> pickerView = new PickerView<>(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        if (mInterceptor != null) mInterceptor.intercept((PickerView<Object>) (PickerView<?>) pickerView, params);
        mPickerContainer.addView(pickerView, params);
        return pickerView;
    }

    public LinearLayout view() {
        return mPickerContainer;
    }

    public Dialog dialog() {
        return mDialog;
    }

    /** Called by the dialog's confirm button. */
    public abstract void onConfirm();
}
