// Stand-in for NiceDialog (not served here): a dialog built from a layout id and a ViewConvertListener.
package com.shehuan.nicedialog;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class NiceDialog extends BaseNiceDialog {
    private int layoutId;
    private ViewConvertListener convertListener;

    public static NiceDialog init() { return new NiceDialog(); }

    public NiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setConvertListener(ViewConvertListener listener) {
        convertListener = listener;
        return this;
    }

    @Override
    public int intLayoutId() { return layoutId; }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        if (convertListener != null) convertListener.convertView(holder, dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system after recreation: the app's layout and listener are gone with the old instance.
        if (savedInstanceState != null && layoutId == 0) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }
}
