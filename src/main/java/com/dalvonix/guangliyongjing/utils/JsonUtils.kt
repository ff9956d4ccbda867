/*
 * Parses server JSON with fastjson, first reading the reply as BaseBean to check its code and only
 * then parsing it into the caller's class. When checkJsonBean sees the cookie-error code, it
 * clears the stored cookie and user id, starts LoginActivity and finishes the other activities.
 * Other rejected codes show the message as a toast, and code "6" is rejected without a toast. Any
 * parse exception is logged and yields null.
 */
package com.dalvonix.guangliyongjing.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.base.AppManager
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity

/**
 * Returns null both when the code check rejects the reply and when a parse throws, so callers
 * cannot tell the two cases apart.
 */
fun <S> json(context: Context, result: String, clazz: Class<S>): S? {
    try {
        val bean: BaseBean = JSON.parseObject(result, BaseBean::class.java)
        if (checkJsonBean(context, bean)) {
            return JSON.parseObject(result, clazz)
        }
    } catch (e: Exception) {
        Log.e("", Log.getStackTraceString(e))
    }

    return null
}


fun <S> jsonNative(result: String, clazz: Class<S>): S? {
    try {
        return JSON.parseObject(result, clazz)
    } catch (e: Exception) {
        Log.e("", Log.getStackTraceString(e))
    }

    return null
}

private fun checkJsonBean(context: Context, baseBean: BaseBean): Boolean {
    when (baseBean.code) {
        "-203" -> {        //错误的cookie
            Toast.makeText(MyApplication.INSTANCE, baseBean.msg, Toast.LENGTH_SHORT).show()
            MyApplication.setCookie(context, "")
            MyApplication.setUserId(context, "")
            context.startActivity(Intent(context, LoginActivity::class.java))
            AppManager.getInstance().finishOtherActivity(LoginActivity::class.java)
            return false
        }

        "6" -> return false

        "1", "2", "3", "-9999" -> return true

        else -> {
            Toast.makeText(MyApplication.INSTANCE, baseBean.msg, Toast.LENGTH_SHORT).show()
            return false
        }
    }
}
