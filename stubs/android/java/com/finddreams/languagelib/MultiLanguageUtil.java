// Stand-in for MultiLanguageUtil (not served here): keeps the chosen language (0 English, 1 Chinese) and applies its Locale.
package com.finddreams.languagelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public class MultiLanguageUtil {
    private static final int LANGUAGE_FOLLOW_SYSTEM = -1;
    private static final int LANGUAGE_EN = 0;
    private static final int LANGUAGE_CHINESE = 1;
    private static final String PREFS = "multi_language";
    private static final String KEY_TYPE = "language_type";
    private static MultiLanguageUtil instance;
    private final Context context;

    private MultiLanguageUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new MultiLanguageUtil(context.getApplicationContext());
        instance.apply(instance.context.getResources());
    }

    public static MultiLanguageUtil getInstance() {
        if (instance == null) throw new IllegalStateException("MultiLanguageUtil.init was not called");
        return instance;
    }

    public int getLanguageType() {
        return typeOf(context);
    }

    public void updateLanguage(int type) {
        prefs(context).edit().putInt(KEY_TYPE, type).apply();
        apply(context.getResources());
    }

    /** A context whose resources use the chosen language; the context itself when none was chosen. */
    public static Context attachBaseContext(Context base) {
        if (base == null) return null;
        Locale locale = localeOf(typeOf(base));
        if (locale == null) return base;
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(config);
    }

    @SuppressWarnings("deprecation")
    private void apply(Resources resources) {
        Locale locale = localeOf(getLanguageType());
        if (locale == null) return;
        Locale.setDefault(locale);
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static Locale localeOf(int type) {
        if (type == LANGUAGE_EN) return Locale.ENGLISH;
        if (type == LANGUAGE_CHINESE) return Locale.SIMPLIFIED_CHINESE;
        return null;
    }

    private static int typeOf(Context context) {
        return prefs(context).getInt(KEY_TYPE, LANGUAGE_FOLLOW_SYSTEM);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
