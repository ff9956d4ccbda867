/*
 * Wrapper over one private SharedPreferences file named "share_data". put picks the typed setter
 * by the value's runtime type, and get picks the getter by the default's type. A key must
 * therefore be read with a default of the type it was written with. Values that are not Int,
 * Boolean, Float or Long are stored as their toString().
 */
package com.dalvonix.guangliyongjing.utils

import android.content.Context
import android.content.SharedPreferences
import com.dalvonix.guangliyongjing.MyApplication

/** One preferences file; a value is stored and read back by the type of the value or default. */
object SPUtils {
    private const val FILE_NAME = "share_data"

    /**
     * A null context falls back to MyApplication.INSTANCE.
     */
    private fun prefs(context: Context?): SharedPreferences =
        (context ?: MyApplication.INSTANCE).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun put(context: Context?, key: String, value: Any) {
        val editor = prefs(context).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value, but a failed write is not reported.
        editor.apply()
    }

    @JvmStatic
    fun get(context: Context?, key: String, defaultObject: Any): Any {
        val sp = prefs(context)
        // Example: a Double 1.5 is stored as the string "1.5", so it must be read with a String
        // default and comes back as a String; reading a key with a default of another stored type
        // throws ClassCastException.
        return when (defaultObject) {
            is Int -> sp.getInt(key, defaultObject)
            is Boolean -> sp.getBoolean(key, defaultObject)
            is Float -> sp.getFloat(key, defaultObject)
            is Long -> sp.getLong(key, defaultObject)
            else -> sp.getString(key, defaultObject.toString()) ?: defaultObject
        }
    }

    @JvmStatic
    fun clear(context: Context?) {
        // Removes every key in the file, including any not written through put.
        prefs(context).edit().clear().apply()
    }
}
