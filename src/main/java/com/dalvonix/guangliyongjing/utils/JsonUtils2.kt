/*
 * Has the same parse pair as JsonUtils, but its code check accepts every reply. So json2 returns
 * the parsed instance whenever fastjson can read the text, and returns null after logging any
 * exception.
 */
package com.dalvonix.guangliyongjing.utils

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.dalvonix.guangliyongjing.base.BaseBean

fun <S> json2(context: Context, result: String, clazz: Class<S>): S? {
    try {
        val bean: BaseBean = JSON.parseObject(result, BaseBean::class.java)
        if (checkJsonBean2(context, bean)) {
            return JSON.parseObject(result, clazz)
        }
    } catch (e: Exception) {
        Log.e("", Log.getStackTraceString(e))
    }

    return null
}


fun <S> jsonNative2(result: String, clazz: Class<S>): S? {
    try {
        return JSON.parseObject(result, clazz)
    } catch (e: Exception) {
        Log.e("", Log.getStackTraceString(e))
    }

    return null
}

/**
 * Returns true whatever the bean's code, so json2 never shows a toast or sends the user to login.
 */
private fun checkJsonBean2(context: Context, baseBean: BaseBean): Boolean {
    return true
}
