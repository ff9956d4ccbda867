package com.dalvonix.guangliyongjing.utils

import android.content.Context

/** Reads a text file of the app's assets, such as the region picker's province.json. */
class GetJsonDataUtil {
    fun getJson(context: Context, fileName: String): String = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
