// Stand-in for jaaksi pickerview: year/month/day/hour/minute columns (type bit mask) reporting the date on confirm.
package org.jaaksi.pickerview.picker;

import android.content.Context;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.jaaksi.pickerview.widget.PickerView;

public class TimePicker extends BasePicker {
    public static final int TYPE_YEAR = 0x01, TYPE_MONTH = 0x02, TYPE_DAY = 0x04, TYPE_HOUR = 0x08, TYPE_MINUTE = 0x10;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    private final int type;
    private final OnTimeSelectListener listener;
    private long start, end, selected = System.currentTimeMillis();
    @SuppressWarnings("unchecked")
    private final PickerView<Integer>[] columns = new PickerView[5];

    private TimePicker(Context context, int type, OnTimeSelectListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    private void initColumns() {
        Calendar sel = Calendar.getInstance(), from = Calendar.getInstance(), to = Calendar.getInstance();
        sel.setTimeInMillis(selected);
        from.setTimeInMillis(start);
        to.setTimeInMillis(end);
        // Months always run 1 to 12 and days 1 to 31 here, whatever the range or month; the
        // library's TimePicker narrows these columns to the range and month length.
        // getSelectedDate clamps instead.
        int[] min = {from.get(Calendar.YEAR), 1, 1, 0, 0};
        int[] max = {Math.max(from.get(Calendar.YEAR), to.get(Calendar.YEAR)), 12, 31, 23, 59};
        for (int i = 0; i < 5; i++) {
            if ((type & (1 << i)) == 0) continue;
            List<Integer> items = new ArrayList<>();
            String[] labels = new String[max[i] - min[i] + 1];
            for (int v = min[i]; v <= max[i]; v++) {
                items.add(v);
                labels[v - min[i]] = (i == 0 ? String.valueOf(v) : String.format("%02d", v)) + UNITS[i];
            }
            columns[i] = addPicker();
            columns[i].setItems(items, labels, sel.get(FIELDS[i]) + (i == 1 ? 1 : 0) - min[i]);
        }
    }

    /** The columns' date (missing columns keep the selected date's fields), kept inside the range. */
    public Date getSelectedDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selected);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int day = columns[2] != null ? columns[2].getSelectedItem() : c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 5; i++) {
            if (columns[i] != null && i != 2) c.set(FIELDS[i], columns[i].getSelectedItem() - (i == 1 ? 1 : 0));
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        long time = Math.max(start, Math.min(end, c.getTimeInMillis()));
        return new Date(time);
    }

    @Override
    public void onConfirm() {
        if (listener != null) listener.onTimeSelect(this, getSelectedDate());
    }

    public static class Builder {
        private final TimePicker picker;

        public Builder(Context context, int type, OnTimeSelectListener listener) {
            picker = new TimePicker(context, type, listener);
            picker.start = -2208988800000L; // 1900-01-01
            picker.end = 4102444800000L; // 2100-01-01
        }

        public Builder setRangDate(long start, long end) {
            picker.start = start;
            picker.end = end;
            return this;
        }

        public Builder setSelectedDate(long date) {
            picker.selected = date;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            picker.mInterceptor = interceptor;
            return this;
        }

        public TimePicker create() {
            picker.initColumns();
            return picker;
        }
    }
}
