/*
 * Edits a nickname or an email address passed in by the caller and hands the trimmed text back as
 * an activity result. startAction first builds the top bar and its confirm button, then reads the
 * "type" and "content" extras from the launching intent. The type field decides the labels, which
 * check runs on confirm and the result code. On confirm, blank text is rejected, a name may have
 * at most 20 characters after trimming, and any other type must pass isEmail2. The result code is
 * 1002 for a name and 1003 otherwise.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import android.widget.Toast
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.utils.StringUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_mod_name_or_email.*
import java.util.regex.Pattern

/**
 * 编辑昵称或邮箱
 */
class ModNameOrEmailActivity : BaseActivity() {

    private var type = ""
    override fun bindLayout(): Int {
        return R.layout.activity_mod_name_or_email
    }

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener {
            finish()
        }
        val btn = topBar.addRightTextButton(getString(R.string.en_tips_96), 0)
        btn.setTextColor(ColorUtils.getColor(R.color.purple_200))
        btn.setOnClickListener {
            val content = etContent.text.toString()

            if (content.trim().isEmpty()) {
                Toast.makeText(this, getString(R.string.en_tips_280), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Every type other than "name" takes the email check, including "email", an empty
            // string and the text "null".
            if (type == "name") {
                if (content.trim().length > 20) {
                    Toast.makeText(this, getString(R.string.en_tips_361), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            else{
                if (!isEmail2(content.trim())){
                    Toast.makeText(this, getString(R.string.en_tips_357), Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }

            // This replaces the activity's intent property with a new Intent that carries only the
            // result. The launch extras were already read when startAction ran.
            intent = Intent()
            intent.putExtra("content", content.trim())
            if (type == "name") {
                setResult(1002, intent)
            } else {
                setResult(1003, intent)
            }
            finish()
        }

        intent?.let {
            // A missing type turns into the text "null" through the template and then matches
            // neither branch. A missing content leaves the field empty.
            type = "${it.getStringExtra("type")}"
            val content = it.getStringExtra("content") ?: ""
            if (type == "name") {
                tvType.text = getString(R.string.en_tips_119)
                topBar.setTitle(getString(R.string.en_tips_117))
                    .setTextColor(ColorUtils.getColor(R.color.text_color1))
                // The value 20 here matches the 20-character limit checked on confirm.
                StringUtils.setEditTextInputSpace(etContent, 20)
            } else if (type == "email") {
                tvType.text = getString(R.string.en_tips_118)
                topBar.setTitle(getString(R.string.en_tips_116))
                    .setTextColor(ColorUtils.getColor(R.color.text_color1))
            }

            etContent.setText(content)
        }
    }

    private fun isEmail(email: String?): Boolean {
        return if (null == email || "" == email) false else Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(
            email
        )
            .matches() //复杂匹配
    }

    fun isEmail2(email: String?): Boolean {
        return if (null == email || "" == email) false else Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$")
            .matcher(email).matches()
    }


}
