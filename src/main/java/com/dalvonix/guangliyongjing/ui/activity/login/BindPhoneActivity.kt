/*
 * Asks for a phone number to bind to the account given by the openId and unionId extras.
 * startAction reads those extras and checks the number. getCode sends a code request through
 * UserMapper. On success it forwards the phone, both IDs and type "wx" to InputCodeActivity, then
 * closes.
 */
package com.dalvonix.guangliyongjing.ui.activity.login

import android.content.Intent
import android.widget.Toast

import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.utils.StringUtils
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_bind_phone.*

import java.util.HashMap

class BindPhoneActivity : BaseActivity() {
    private var phoneType = "+86"
    var openId = ""
    var unionId = ""

    override fun bindLayout(): Int {
        return R.layout.activity_bind_phone
    }

    override fun startAction() {
        if (intent != null) {
            // The string template turns a missing extra into the text "null", not an empty string.
            openId = "${intent.getStringExtra("openId")}"
            unionId = "${intent.getStringExtra("unionId")}"
        }
        btnSubmit.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            // An invalid number shows a toast and returns early, so no request is sent.
            if (!StringUtils.isPhone(phone)) {
                Toast.makeText(this, getString(R.string.en_tips_370), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            getCode(phone)
        }

        tvPhoneType.setOnClickListener {

        }
    }

    /**
     * 获取验证码
     */
    private fun getCode(phone: String) {
        // The request body is a flat map serialised to JSON with Gson. It holds the number, "type"
        // set to "3" and "is_test" set to "0".
        val map = HashMap<String, String>()
        map["mobile"] = phone
        map["type"] = "3"
        map["is_test"] = "0"
        val toJson = Gson().toJson(map).toString()
        UserMapper.getCode(toJson, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
            // Runs only when the callback reports success, and it carries both IDs forward for the
            // binding step.
            override fun onSuccess2Bean(bean: BaseBean) {
                intent = Intent(this@BindPhoneActivity, InputCodeActivity::class.java)
                intent.putExtra("type", "wx")
                intent.putExtra("phone", phone)
                intent.putExtra("openId", openId)
                intent.putExtra("unionId", unionId)
                startActivity(intent)
                // Finishing here means back from the code screen skips this form.
                finish()
            }
        })
    }

}
