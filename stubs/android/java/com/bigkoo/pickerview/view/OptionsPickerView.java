// Stand-in for Android-PickerView (not served here): one to three linked option wheels, tagged "options1",
// "options2" and "options3" (see BasePickerView for picking without touch).
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.lang.reflect.Method;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1, wheel2;
    private List<? extends T> items1;
    private List<? extends List<? extends T>> items2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = wheel("options1");
        wheel2 = wheel("options2");
        wheel1.setOnValueChangedListener((p, old, now) -> fillSecond());
    }

    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null);
    }

    /** The second wheel shows options2Items[i] for the i-th item of the first. */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
        fill(wheel1, labels(items1), options.cyclic);
        fillSecond();
    }

    private void fillSecond() {
        int i = wheel1.getValue();
        fill(wheel2, labels(items2 != null && i < items2.size() ? items2.get(i) : null), options.cyclic);
    }

    @Override
    protected void returnData(View v) {
        if (options.optionsSelectListener == null || items1 == null || items1.isEmpty()) return;
        int first = wheel1.getValue();
        int size2 = items2 != null && first < items2.size() ? items2.get(first).size() : 0;
        options.optionsSelectListener.onOptionsSelect(first, Math.min(wheel2.getValue(), Math.max(0, size2 - 1)), 0, v);
    }

    /** An item's text: its getPickerViewText() where it has one, else toString(). */
    private static String[] labels(List<?> items) {
        if (items == null) return new String[0];
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            Object item = items.get(i);
            String text = String.valueOf(item);
            try {
                Method m = item.getClass().getMethod("getPickerViewText");
                text = String.valueOf(m.invoke(item));
            } catch (Exception | LinkageError ignored) {
                // a plain item: its toString()
            }
            out[i] = text;
        }
        return out;
    }
}
