// Stand-in for AndroidAutoSize (not served here): no screen adaptation; only records that it was set up.
package me.jessyan.autosize;

import android.content.Context;

public final class AutoSize {
    private static boolean initialized;

    public static void initCompatMultiProcess(Context context) {
        initialized = true;
    }
}
