// Stand-in for EasyPhotos (not served here): starts the picking with its settings, answering to onActivityResult.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class AlbumBuilder {
    private final Activity activity;
    private int count = 1;

    public AlbumBuilder(Activity activity) { this.activity = activity; }

    /** The most pictures that may be picked. */
    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    /** The activity hears RESULT_OK and EasyPhotos.RESULT_PHOTOS under this request code. */
    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_COUNT, count), requestCode);
    }
}
