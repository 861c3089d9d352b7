// Stand-in for jaaksi pickerview: bottom dialog with cancel, title and confirm over the picker's columns.
package org.jaaksi.pickerview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.jaaksi.pickerview.picker.BasePicker;

public class DefaultPickerDialog extends Dialog {
    private final TextView titleView;

    public DefaultPickerDialog(Context context, BasePicker picker) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", pad);
        cancel.setOnClickListener(v -> dismiss());
        titleView = button(context, "", pad);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = button(context, "确定", pad);
        confirm.setOnClickListener(v -> {
            dismiss();
            picker.onConfirm();
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(picker.view());
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView button(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
