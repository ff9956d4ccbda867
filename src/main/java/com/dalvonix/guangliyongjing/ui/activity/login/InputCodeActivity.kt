/*
 * The activity takes a six-character verification code and uses it to log in by phone or email, or
 * to bind a WeChat account to a phone number. The launching intent's "type" extra picks the flow:
 * "em" for email login, "sj" for phone login and "wx" for WeChat binding, which also uses the
 * openId and unionId extras. A text watcher shows one dot per typed character in six cells and
 * enables submit only when exactly six are entered. After a successful login or bind, the token
 * and user id are saved and three requests run in order: register the push id, set the server
 * language, then open MainActivity and close this screen and LoginActivity. A 60-second countdown
 * locks the resend label and restarts after each successful resend.
 */
package com.dalvonix.guangliyongjing.ui.activity.login

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.AppManager
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.LoginBean
import com.dalvonix.guangliyongjing.bean.WxBindBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson

class InputCodeActivity : BaseActivity() {

    /**
     * Countdown that keeps tvGetCode unclickable while it runs and appends the seconds left to its
     * label. It runs as an inner class so it can reach the activity's views and strings.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Puts back the plain label without a count and makes the label clickable again for a
         * resend.
         */
        override fun onFinish() {

            findViewById<TextView>(R.id.tvGetCode).text = (getString(R.string.en_tips_10))
            findViewById<TextView>(R.id.tvGetCode).isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tvGetCode).isClickable = false

            // Integer division truncates, so 59999 ms shows "(59)" and the last tick before
            // finishing can show "(0)".
            findViewById<TextView>(R.id.tvGetCode).text = (getString(R.string.en_tips_10) + "(" + millisUntilFinished / 1000 + ")")
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_input_code
    }

    private var phoneStr: String = ""
    /**
     * Built when the activity is constructed, with 60000 ms in total and a tick every 1000 ms. It
     * is nullable so onDestroy can drop it, and the null-safe start calls in the request callbacks
     * then do nothing.
     */
    var time: TimeCount? = TimeCount(60000, 1000)

    //em邮箱 sj手机 wx微信
    private var type: String = ""
    /**
     * openId and unionId are filled only for the "wx" type and are read only by bindPhone.
     */
    private var openId: String = ""
    private var unionId: String = ""
    override fun startAction() {

        // A missing extra comes back as null, and toString() turns it into the text "null". A
        // missing type then matches no submit branch, so pressing submit does nothing.
        if (intent != null) {
            type = intent.getStringExtra("type").toString()
            phoneStr = intent.getStringExtra("phone").toString()
            findViewById<TextView>(R.id.tvPhone).text = phoneStr
            if (type == "wx") {
                openId = intent.getStringExtra("openId").toString()
                unionId = intent.getStringExtra("unionId").toString()
            }
        }
        // The countdown starts as soon as the screen opens, so resend stays locked for the first
        // 60 seconds without this screen sending any request.
        time!!.start()
        findViewById<RelativeLayout>(R.id.rlInput).setOnClickListener {

            showInput(findViewById<EditText>(R.id.etCode))
        }


        // Only "em" uses the email endpoint. Every other type, "wx" included, asks for a code by
        // phone, using phoneStr as the number.
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {

            if (type == "em") {//两处验证码需要拆分
                getEmailCode(phoneStr)

            } else {
                getCode(phoneStr)
            }
        }

        // Submit starts disabled, and refreshCode is the only code that enables it.
        findViewById<Button>(R.id.btnSubmit).isEnabled = false
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            var code = findViewById<EditText>(R.id.etCode).text.toString()
            // A type other than the three listed falls through silently.
            when (type) {
                "em" -> {
                    loginEmailCode(code)
                }

                "sj" -> {
                    loginCode(code)
                }

                "wx" -> {
                    bindPhone(code)
                }
            }


        }
        findViewById<EditText>(R.id.etCode).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The dot cells are rebuilt from the whole current text on each change, so a paste
                // or a deletion updates every cell at once.
                refreshCode(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

    /**
     * Cancelling stops any ticks still queued, which would otherwise write to the views of a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (time != null) {
            time!!.cancel()
            time = null
        }
    }

    /**
     * The EditText gets focus before the soft keyboard is requested for it, so the tap on rlInput
     * sends typing into the code field.
     */
    private fun showInput(et: EditText) {
        et.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)

    }


    /**
     * Submit is disabled first and turned back on only in the six-character branch. For "1234",
     * cells 1 to 4 show a dot, cells 5 and 6 are cleared and submit stays disabled. A length above
     * six matches no branch, so the cells keep their old content and submit stays off.
     */
    private fun refreshCode(data: String) {

        findViewById<Button>(R.id.btnSubmit).setTextColor(ColorUtils.getColor(R.color.btn_click_false))
        findViewById<Button>(R.id.btnSubmit).isClickable = false
        findViewById<Button>(R.id.btnSubmit).isEnabled = false
        when (data.length) {
            0 -> {
                findViewById<TextView>(R.id.tvCode1).text = ""
                findViewById<TextView>(R.id.tvCode2).text = ""
                findViewById<TextView>(R.id.tvCode3).text = ""
                findViewById<TextView>(R.id.tvCode4).text = ""
                findViewById<TextView>(R.id.tvCode5).text = ""
                findViewById<TextView>(R.id.tvCode6).text = ""
            }

            1 -> {
                findViewById<TextView>(R.id.tvCode1).text = ("•")
                findViewById<TextView>(R.id.tvCode2).text = ""
                findViewById<TextView>(R.id.tvCode3).text = ""
                findViewById<TextView>(R.id.tvCode4).text = ""
                findViewById<TextView>(R.id.tvCode5).text = ""
                findViewById<TextView>(R.id.tvCode6).text = ""
            }

            2 -> {
                findViewById<TextView>(R.id.tvCode1).text = ("•")
                findViewById<TextView>(R.id.tvCode2).text = ("•")
                findViewById<TextView>(R.id.tvCode3).text = ""
                findViewById<TextView>(R.id.tvCode4).text = ""
                findViewById<TextView>(R.id.tvCode5).text = ""
                findViewById<TextView>(R.id.tvCode6).text = ""
            }

            3 -> {
                findViewById<TextView>(R.id.tvCode1).text = ("•")
                findViewById<TextView>(R.id.tvCode2).text = ("•")
                findViewById<TextView>(R.id.tvCode3).text = ("•")
                findViewById<TextView>(R.id.tvCode4).text = ""
                findViewById<TextView>(R.id.tvCode5).text = ""
                findViewById<TextView>(R.id.tvCode6).text = ""
            }

            4 -> {
                findViewById<TextView>(R.id.tvCode1).text = ("•")
                findViewById<TextView>(R.id.tvCode2).text = ("•")
                findViewById<TextView>(R.id.tvCode3).text = ("•")
                findViewById<TextView>(R.id.tvCode4).text = ("•")
                findViewById<TextView>(R.id.tvCode5).text = ""
                findViewById<TextView>(R.id.tvCode6).text = ""
            }

            5 -> {
                findViewById<TextView>(R.id.tvCode1).text = ("•")
                findViewById<TextView>(R.id.tvCode2).text = ("•")
                findViewById<TextView>(R.id.tvCode3).text = ("•")
                findViewById<TextView>(R.id.tvCode4).text = ("•")
                findViewById<TextView>(R.id.tvCode5).text = ("•")
                findViewById<TextView>(R.id.tvCode6).text = ""
            }

            // Only an exact length of six restores the white text and makes the button clickable
            // and enabled.
            6 -> {
                findViewById<TextView>(R.id.tvCode1).text = ("•")
                findViewById<TextView>(R.id.tvCode2).text = ("•")
                findViewById<TextView>(R.id.tvCode3).text = ("•")
                findViewById<TextView>(R.id.tvCode4).text = ("•")
                findViewById<TextView>(R.id.tvCode5).text = ("•")
                findViewById<TextView>(R.id.tvCode6).text = ("•")

                findViewById<Button>(R.id.btnSubmit).setTextColor(ColorUtils.getColor(R.color.white))
                findViewById<Button>(R.id.btnSubmit).isClickable = true
                findViewById<Button>(R.id.btnSubmit).isEnabled = true
            }
        }


    }

    //手机获取验证码
    private fun getCode(phone: String) {
        val params: HashMap<String, String> = hashMapOf()
        params["mobile"] = phone
        params["type"] = "3"
        params["is_test"] = "0"
        val data = Gson().toJson(params).toString()
        // On success the countdown is restarted, which locks the resend label again. If the
        // request fails, the timer is not restarted.
        UserMapper.getCode(data, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {

            override fun onSuccess2Bean(bean: BaseBean) {
                time?.start()

            }
        })

    }

    //获取邮箱验证
    private fun getEmailCode(email: String) {
        val params: HashMap<String, String> = hashMapOf()
        params["user_email"] = email
        val data = Gson().toJson(params).toString()
        UserMapper.getEmailCode(data, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {

            override fun onSuccess2Bean(bean: BaseBean) {

                // The server's data field is shown as a toast before the countdown restarts.
                Toast.makeText(this@InputCodeActivity, bean.getData(), Toast.LENGTH_SHORT)
                    .show()
                time?.start()

            }
        })

    }

    //手机验证码登陆
    private fun loginCode(code: String) {
        val params: HashMap<String, String> = hashMapOf()
        params["mobile"] = phoneStr
        params["code"] = code
        val data = Gson().toJson(params).toString()
        UserMapper.loginCode(data, object : OkGoStringCallBack<LoginBean>(this, LoginBean::class.java, true) {

            override fun onSuccess2Bean(bean: LoginBean) {
                // The token is saved before the user id, and both are written before bindJPush
                // sends its request.
                MyApplication.setCookie(
                    mContext, bean.getData().getUserinfo()
                        .getUser_token()
                )
                MyApplication.setUserId(
                    mContext,
                    bean.getData().getUserinfo().getId().toString()
                )
                bindJPush()

            }
        })

    }

    //邮箱验证码验证码登陆
    private fun loginEmailCode(code: String) {
        val params: HashMap<String, String> = hashMapOf()
        params["user_email"] = phoneStr
        params["code"] = code
        val data = Gson().toJson(params).toString()
        // The request goes to the same UserMapper.loginCode endpoint as phone login. Only the key
        // differs: "user_email" instead of "mobile", with phoneStr holding the email address here.
        UserMapper.loginCode(data, object : OkGoStringCallBack<LoginBean>(this, LoginBean::class.java, true) {

            override fun onSuccess2Bean(bean: LoginBean) {
                MyApplication.setCookie(
                    mContext, bean.getData().getUserinfo()
                        .getUser_token()
                )
                MyApplication.setUserId(
                    mContext,
                    bean.getData().getUserinfo().getId().toString()
                )
                bindJPush()


            }
        })

    }

    //绑定手机号
    private fun bindPhone(code: String) {
        val params: HashMap<String, String> = hashMapOf()
        params["unionId"] = unionId
        params["mobile"] = phoneStr
        params["code"] = code
        // Apart from unionId, mobile, code and openId, every field is sent as a fixed value.
        params["client_id"] = ""
        params["openId"] = openId
        params["password"] = ""
        params["nickName"] = ""
        params["gender"] = "1"
        params["province"] = ""
        params["avatarUrl"] = ""
        params["city"] = ""
        params["type"] = ""
        params["invite_code"] = ""
        val data = Gson().toJson(params).toString()
        UserMapper.wxBindPhone(data,
            object : OkGoStringCallBack<WxBindBean>(this, WxBindBean::class.java, true) {

                // A successful bind stores the session exactly as a login does and continues the
                // same chain through bindJPush.
                override fun onSuccess2Bean(bean: WxBindBean) {

                    MyApplication.setCookie(
                        mContext, bean.getData().getUserinfo()
                            .getUser_token()
                    )
                    MyApplication.setUserId(
                        mContext,
                        bean.getData().getUserinfo().getId().toString()
                    )
                    bindJPush()

                }
            })

    }

    //绑定极光
    internal fun bindJPush() {
        // The push registration id from the JPush SDK is sent to the server as client_id.
        val registrationID = JPushInterface.getRegistrationID(this)
        val params: HashMap<String, String> = hashMapOf()
        params["client_id"] = registrationID
        val data = Gson().toJson(params).toString()
        UserMapper.bindJPush(data, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {

            // A stored language of "EN" is sent as type "2". Any other stored value is sent as
            // "1".
            override fun onSuccess2Bean(bean: BaseBean) {
                //设置默认语言
                if (MyApplication.getLanguage(mContext) == "EN") {
                    setLanguage("2")
                } else {
                    setLanguage("1")
                }


            }
        })

    }

    //设置语言
    internal fun setLanguage(type: String) {
        val params: HashMap<String, String> = hashMapOf()
        params["type"] = type
        val data = Gson().toJson(params).toString()
        UserMapper.setLanguage(data, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
            override fun onSuccess2Bean(bean: BaseBean) {

                // Assigning the activity's intent property replaces what getIntent returns from
                // now on. The MainActivity launch reuses it.
                intent = Intent(this@InputCodeActivity, MainActivity::class.java)
                startActivity(intent)

                finish()

                // LoginActivity is also closed through AppManager, so pressing back from
                // MainActivity does not return to the login flow.
                AppManager.getInstance().finishActivity(LoginActivity::class.java)
            }
        })

    }


}
