// Stand-in for Android-PickerView (not served here): date and time wheels tagged "year", "month", "day",
// "hours", "minutes", "seconds" (those the type shows), kept within the range date (see BasePickerView).
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] TAGS = {"year", "month", "day", "hours", "minutes", "seconds"};
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final int[] lows = new int[6];
    private final Calendar start, end, current = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? (Calendar) options.startDate.clone() : at(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : at(2100, 11, 31, 23, 59, 59);
        for (int i = 0; i < 6; i++) {
            pickers[i] = wheel(TAGS[i]);
            pickers[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            pickers[i].setOnValueChangedListener((p, old, now) -> {
                read(current);
                refresh();
            });
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    /** Shows this date, brought into the range. */
    public void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        refresh();
    }

    private void refresh() {
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int low = current.getActualMinimum(FIELDS[i]), high = current.getActualMaximum(FIELDS[i]);
            if (i == 0) {
                low = start.get(Calendar.YEAR);
                high = end.get(Calendar.YEAR);
            }
            if (atStart && i > 0) low = Math.max(low, start.get(FIELDS[i]));
            if (atEnd && i > 0) high = Math.min(high, end.get(FIELDS[i]));
            int value = current.get(FIELDS[i]);
            atStart &= value == start.get(FIELDS[i]);
            atEnd &= value == end.get(FIELDS[i]);
            lows[i] = low;
            String[] labels = new String[high - low + 1];
            for (int k = 0; k < labels.length; k++) {
                int shown = low + k + (i == 1 ? 1 : 0);
                labels[k] = (i == 0 ? String.valueOf(shown) : String.format("%02d", shown)) + options.labels[i];
            }
            fill(pickers[i], labels, options.cyclic);
            pickers[i].setValue(value - low);
            pickers[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets c to the wheels' values; a day past the month's end becomes its last day. */
    private void read(Calendar c) {
        int day = lows[2] + pickers[2].getValue();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) if (i != 2) c.set(FIELDS[i], lows[i] + pickers[i].getValue());
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    @Override
    protected void returnData(View v) {
        if (options.timeSelectListener == null) return;
        Calendar picked = Calendar.getInstance();
        read(picked);
        if (picked.before(start)) picked.setTimeInMillis(start.getTimeInMillis());
        if (picked.after(end)) picked.setTimeInMillis(end.getTimeInMillis());
        // Hidden wheels give day 1 and zero for the other fields in this stub, unlike
        // Android-PickerView, which builds the date from all six wheels, so hidden fields keep the
        // values of the date that was set.
        for (int i = 0; i < 6; i++) if (!options.type[i]) picked.set(FIELDS[i], i == 2 ? 1 : 0);
        picked.set(Calendar.MILLISECOND, 0);
        options.timeSelectListener.onTimeSelect(picked.getTime(), v);
    }

    private static Calendar at(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, h, min, s);
        return c;
    }
}
