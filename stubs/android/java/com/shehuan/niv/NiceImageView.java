// Stand-in for NiceImageView (not served here): an ImageView the app loads pictures into.
package com.shehuan.niv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NiceImageView extends AppCompatImageView {
    public NiceImageView(Context context) { super(context); }

    public NiceImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
