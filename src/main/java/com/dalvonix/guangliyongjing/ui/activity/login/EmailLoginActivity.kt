/*
 * Email counterpart of the phone login. It checks the address typed in, then requests a code
 * through UserMapper.getEmailCode with a single "user_email" field. On success it opens
 * InputCodeActivity with type "em" and closes itself.
 */
package com.dalvonix.guangliyongjing.ui.activity.login

import android.content.Intent
import android.widget.Toast

import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.utils.isEmail
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_email_login.*

import java.util.HashMap

class EmailLoginActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_email_login
    }

    override fun startAction() {
        btnSubmit.setOnClickListener {
            // The input view is named etPhone, but here it holds the email address.
            val email = etPhone.text.toString().trim()
            // An address that fails isEmail shows a toast and sends nothing.
            if (!isEmail(email)) {
                Toast.makeText(this, getString(R.string.en_tips_357), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            getCode(email)
        }
    }

    /**
     * 获取验证码
     */
    private fun getCode(email: String) {
        val map = HashMap<String, String>()
        map["user_email"] = email
        val toJson = Gson().toJson(map).toString()
        UserMapper.getEmailCode(toJson, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
            override fun onSuccess2Bean(bean: BaseBean) {
                intent = Intent(this@EmailLoginActivity, InputCodeActivity::class.java)
                intent.putExtra("type", "em")
                // The address travels under the "phone" key, the same key the phone flow uses. The
                // "type" extra tells the code screen which kind of value it received.
                intent.putExtra("phone", email)
                startActivity(intent)
                // Finishing here means back from the code screen skips this form.
                finish()
            }
        })
    }

}
