/*
 * Shows agreement text fetched from one of two server calls, chosen by the "type" intent extra, as
 * HTML. startAction sets up the dark status bar and top bar, then picks the title and the fetch
 * call. Each fetch callback renders the returned data into tvContent with RichText.
 */
package com.dalvonix.guangliyongjing.ui.activity.agreement

import android.text.method.LinkMovementMethod
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.activity_user_agreement.*

class UserAgreementActivity : BaseActivity() {

    private var type: String = ""
    override fun bindLayout(): Int {
        return R.layout.activity_user_agreement
    }

    override fun startAction() {
        // A missing extra concatenates to the string "null", so the value is never null and falls
        // through to the else branch.
        if (intent != null) type = intent.getStringExtra("type") + ""

        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(
            0,
            0, 0, R.color.titleBg
        )
        topBar.addLeftImageButton(
            R.mipmap.left_icon, 0
        ).setOnClickListener { finish() }
        // Only an exact match of the first literal loads the user agreement; every other value,
        // including the fallback, loads the same content as the second and differs only in title.
        if (type == "用户协议") {
            topBar.setTitle(getString(R.string.en_tips_278)).setTextColor(ColorUtils.getColor(R.color.white))
            getUserAgreement()

        } else if (type == "隐私政策") {
            topBar.setTitle(getString(R.string.en_tips_298)).setTextColor(ColorUtils.getColor(R.color.white))
            getPrivate()
        } else {
            topBar.setTitle(getString(R.string.en_tips_371)).setTextColor(ColorUtils.getColor(R.color.white))
            getPrivate()
        }
    }


    private fun getUserAgreement() {

        UserMapper.getUserAgreement(object : OkGoStringCallBack<BaseBean?>(
            this@UserAgreementActivity,
            BaseBean::class.java as Class<BaseBean?>, false
        ) {
            override fun onSuccess2Bean(bean: BaseBean?) {

                // A null bean throws here; the data is treated as HTML, and the link movement
                // method makes its links clickable.
                val content = bean!!.data
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                RichText.initCacheDir(this@UserAgreementActivity)
                RichText.fromHtml(content).into(tvContent)
            }
        })
    }

    private fun getPrivate() {

        UserMapper.getPrivate(object : OkGoStringCallBack<BaseBean?>(
            this@UserAgreementActivity,
            BaseBean::class.java as Class<BaseBean?>, false
        ) {
            // Same rendering as getUserAgreement; only the request differs.
            override fun onSuccess2Bean(bean: BaseBean?) {

                val content = bean!!.data
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                RichText.initCacheDir(this@UserAgreementActivity)
                RichText.fromHtml(content).into(tvContent)
            }
        })
    }

}
