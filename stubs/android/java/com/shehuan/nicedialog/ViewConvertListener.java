// Stand-in for NiceDialog (not served here): the app's hook that binds a dialog's views; Parcelable like the library's, writing nothing.
package com.shehuan.nicedialog;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ViewConvertListener implements Parcelable {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { }
}
