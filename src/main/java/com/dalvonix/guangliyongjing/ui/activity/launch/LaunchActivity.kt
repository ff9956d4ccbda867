/*
 * Splash screen that, after an 800 ms delay, sends the user to language choice, login or the main
 * screen. startAction picks a message code (2, 1 or 0) from the stored first-run flag and cookie.
 * It posts that code to mHandler, which starts the matching activity and finishes this one.
 */
package com.dalvonix.guangliyongjing.ui.activity.launch

import android.content.Intent
import android.os.Handler
import android.os.Message

import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.ui.activity.language.ChooseLanguageActivity
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
import com.finddreams.languagelib.MultiLanguageUtil

class LaunchActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_launch
    }

    override fun startAction() {
        // MultiLanguageUtil is initialised here before getInstance is used. The languageType read
        // on the next line is discarded.
        MultiLanguageUtil.init(this)
        MultiLanguageUtil.getInstance().languageType
        // An empty value or the literal text "null" both count as never opened. Either leads to
        // code 2 and the language screen.
        if (MyApplication.getFirst(mContext).isEmpty() || MyApplication.getFirst(mContext) == "null") {
            mHandler.postDelayed({ mHandler.sendEmptyMessage(2) }, 800)
        } else {
            // The cookie is tested the same way: if it is missing, code 1 opens login; otherwise
            // code 0 opens MainActivity.
            if (MyApplication.getCookie(mContext).isEmpty() || MyApplication.getCookie(mContext) == "null") {
                mHandler.postDelayed({ mHandler.sendEmptyMessage(1) }, 800)
            } else {
                mHandler.postDelayed({ mHandler.sendEmptyMessage(0) }, 800)
            }
        }
    }


    /**
     * Handler() binds to the looper of the thread that creates this property while the activity is
     * being built.
     */
    private val mHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each branch calls finish, so pressing back from the next screen does not return to
            // the splash.
            when (msg.what) {
                2 -> {
                    val intent = Intent(mContext, ChooseLanguageActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                1 -> {
                    val intent = Intent(mContext, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                0 -> {
                    val intent = Intent(mContext, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }
}
