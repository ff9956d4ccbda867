// Stand-in for Android-PickerView (not served here): the settings a builder hands to its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String textContentTitle = "", textContentConfirm = "OK", textContentCancel = "Cancel";
    public int textColorConfirm = Color.BLUE, textColorCancel = Color.BLUE, textColorCenter = Color.BLACK;
    public int dividerColor = Color.LTGRAY;
    public int textSizeTitle = 18, textSizeContent = 18;
    public int itemsVisibleCount = 5;
    public boolean cancelable = true, cyclic, isCenterLabel = true;
    /** Which of year, month, day, hours, minutes, seconds the time picker shows. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date, startDate, endDate;
    public String[] labels = {"", "", "", "", "", ""};
}
