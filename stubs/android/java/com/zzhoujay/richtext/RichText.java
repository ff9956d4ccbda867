// Stand-in for RichText (not served here): renders HTML into a TextView with android.text.Html.
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import java.io.File;

public class RichText {
    public static boolean debugMode;
    private static File cacheDir;
    private final String source;

    private RichText(String source) {
        this.source = source == null ? "" : source;
    }

    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getCacheDir(), "richText");
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    /**
     * No images are fetched here, unlike RichText, which downloads and shows the pictures the HTML
     * links to.
     */
    public void into(TextView textView) {
        textView.setText(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY));
    }
}
