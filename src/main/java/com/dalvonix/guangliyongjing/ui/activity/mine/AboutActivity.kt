/*
 * About screen that shows "V" plus the build's version name and opens UserAgreementActivity for
 * one of two documents. Each document is chosen by a literal "type" extra. Unlike the white circle
 * screens, it uses a dark status bar, a top bar in titleBg and a white title and back icon.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.BuildConfig
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.ui.activity.agreement.UserAgreementActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_about.*

/**
 * The about page opened from SettingActivity: the app version, the user agreement and the privacy
 * policy.
 */
class AboutActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_about

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.label_about)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }

        // Example: a VERSION_NAME of 1.2.0 shows as V1.2.0.
        tvVersion.text = "V" + BuildConfig.VERSION_NAME
        // UserAgreementActivity picks the document by these two type values.
        llAgreement.setOnClickListener {
            // These values are literal strings rather than string resources, so they stay the same
            // in every locale.
            startActivity(Intent(this, UserAgreementActivity::class.java).putExtra("type", "用户协议"))
        }
        llPrivacy.setOnClickListener {
            startActivity(Intent(this, UserAgreementActivity::class.java).putExtra("type", "隐私政策"))
        }
    }
}
