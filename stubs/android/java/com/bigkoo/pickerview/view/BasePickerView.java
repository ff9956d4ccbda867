// Stand-in for Android-PickerView (not served here): a bottom dialog with cancel, title and confirm over a row of
// NumberPicker wheels. Without touch: find the wheels and buttons by tag in the shown dialog's window
// (ShadowDialog.getLatestDialog()), setValue on a wheel, then performClick on the view tagged "btnSubmit"
// ("btnCancel" closes without an answer). Wheel tags are given by the subclasses.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final LinearLayout wheels;
    private final LinearLayout root;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(options.context);
        bar.setBackgroundColor(Color.LTGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(button(options.textContentCancel, options.textColorCancel, "btnCancel", v -> dismiss()));
        TextView title = text(options.textContentTitle, Color.BLACK, options.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(button(options.textContentConfirm, options.textColorConfirm, "btnSubmit", v -> {
            returnData(v);
            dismiss();
        }));
        root.addView(bar);
        wheels = new LinearLayout(options.context);
        root.addView(wheels);
    }

    /** Tells the builder's listener what the wheels show; v is the confirm button. */
    protected abstract void returnData(View v);

    protected NumberPicker wheel(String tag) {
        NumberPicker picker = new NumberPicker(options.context);
        picker.setTag(tag);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(options.textColorCenter);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    options.context.getResources().getDisplayMetrics()));
        }
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Puts labels on a wheel, keeping its position where it still fits; no labels hide the wheel. */
    protected static void fill(NumberPicker picker, String[] labels, boolean cyclic) {
        int keep = picker.getValue();
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, labels.length - 1));
        picker.setDisplayedValues(labels.length == 0 ? null : labels);
        picker.setValue(Math.min(keep, picker.getMaxValue()));
        picker.setWrapSelectorWheel(cyclic);
        picker.setVisibility(labels.length == 0 ? View.GONE : View.VISIBLE);
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(options.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(options.cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private TextView button(String label, int color, String tag, View.OnClickListener click) {
        TextView button = text(label, color, 16);
        button.setTag(tag);
        button.setOnClickListener(click);
        return button;
    }

    private TextView text(String label, int color, int sp) {
        TextView view = new TextView(options.context);
        view.setText(label);
        view.setTextColor(color);
        view.setTextSize(sp);
        int pad = (int) (12 * options.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
