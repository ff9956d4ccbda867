/*
 * Runs the login screen, where a phone number leads to a verification-code screen, an email link
 * opens the email login screen, and WeChat starts an authorization request. The isCheck consent
 * flag, toggled by iv_check, gates all three. The WeChat path is a chain of asynchronous calls,
 * each started only from the previous one's success callback: sendReq, then an auth code arriving
 * on onWxAuthCode, then getOpenId, wxLogin, bindJPush, setLanguage and finally MainActivity.
 * Before the chain ends, wxLogin can branch off to BindPhoneActivity instead.
 */
package com.dalvonix.guangliyongjing.ui.activity.login

import android.content.Intent
import android.widget.Toast

import cn.jpush.android.api.JPushInterface

import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.MainActivity
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.WxLoginBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.net.wx_api
import com.dalvonix.guangliyongjing.ui.activity.agreement.UserAgreementActivity
import com.dalvonix.guangliyongjing.utils.StringUtils
import com.dalvonix.guangliyongjing.wxapi.WeiXinBean
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack2
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.tencent.mm.opensdk.modelmsg.SendAuth

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {
    //国家代码
    private var phoneType="+86"

    //false 未选择  true 选择
    private var isCheck = false

    override fun bindLayout(): Int {
        return R.layout.activity_login
    }

    /**
     * Must stay true, because the WeChat flow continues only when onWxAuthCode receives the
     * authorization code as an event.
     */
    override fun isNeedInitEventBus(): Boolean {
        return true
    }

    override fun startAction() {
        tvPhoneType.setOnClickListener {
        }
        btnSubmit.setOnClickListener {
            // The number is trimmed before validation, so surrounding spaces neither fail
            // StringUtils.isPhone nor reach the request or the next screen.
            var phone = etPhone.text.toString()
            phone=phone.trim()
            if (!StringUtils.isPhone(phone)) {
                Toast.makeText(
                    this, getString(R.string.en_tips_370),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            // The number is validated before consent is checked, so an invalid number shows
            // en_tips_370 even while unchecked.
            if (isCheck){
                getCode(phone)
            }else{
                Toast.makeText(
                    this, getString(R.string.en_tips_383),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
        tvEmail.setOnClickListener {
            if (isCheck){
                startActivity(Intent(this, EmailLoginActivity::class.java))
            }else{
                Toast.makeText(
                    this, getString(R.string.en_tips_383),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
        iv_check.setOnClickListener {
            // Each tap flips the flag and swaps the icon: ic_login_f when checked, ic_login_o when
            // not.
            isCheck=!isCheck
            if (isCheck){
                iv_check.setImageResource(R.mipmap.ic_login_f)
            }else{
                iv_check.setImageResource(R.mipmap.ic_login_o)
            }
        }

        ivWechatLogin.setOnClickListener {
            if (isCheck){
                if (!wx_api!!.isWXAppInstalled){
                    Toast.makeText(this,
                        getString(R.string.en_tips_279),
                        Toast.LENGTH_SHORT).show();
                }else{
                    // Nothing comes back here; the authorization code arrives later through
                    // onWxAuthCode.
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    wx_api!!.sendReq(req)
                }
            }else{
                Toast.makeText(
                    this, getString(R.string.en_tips_383),
                    Toast.LENGTH_SHORT
                ).show()
            }


        }
        tvAgreement.setOnClickListener {
            // This assigns the activity's own intent property rather than a local variable. The
            // callbacks in getCode, wxLogin and setLanguage do the same.
            intent = Intent(this, UserAgreementActivity::class.java)
            intent.putExtra("type", "11111")
            startActivity(intent)
        }

    }

    private fun getCode(phone: String) {
        val parmasMap = HashMap<String, String>()
        parmasMap["mobile"] = phone
        parmasMap["type"] = "3"
        parmasMap["is_test"] = "0"
        // Gson turns the map into a JSON object string such as
        // {"mobile":"13800000000","type":"3","is_test":"0"}, which is sent as the request data.
        val datas = Gson().toJson(parmasMap).toString()
        UserMapper.getCode(datas, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
            override fun onSuccess2Bean(bean: BaseBean) {
                // The code screen opens only after the request succeeds, receiving "sj" and the
                // trimmed phone number.
                intent = Intent(this@LoginActivity, InputCodeActivity::class.java)
                intent.putExtra("type","sj")
                intent.putExtra("phone",phone)
                startActivity(intent)
            }
        })
    }
    /**
     * Only the unionId is sent to the server, and it may be an empty string if getOpenId found
     * none. The openId is used only when forwarding to BindPhoneActivity.
     */
    fun wxLogin(openId: String, unionId: String) {
        val parmasMap = HashMap<String, String>()
        parmasMap["wx_unionid"] = unionId
        parmasMap["type"] = "1"

        val datas = Gson().toJson(parmasMap).toString()
        UserMapper.wxLogin(datas, object : OkGoStringCallBack<WxLoginBean>(this, WxLoginBean::class.java, true) {
            override fun onSuccess2Bean(bean: WxLoginBean) {
                // A code of "-9999" sends both ids to BindPhoneActivity and closes this screen.
                // Any other code stores the token and user id, then continues the chain with
                // bindJPush.
                if (bean.code == "-9999") {
                    //绑定手机号
                    intent = Intent(this@LoginActivity, BindPhoneActivity::class.java)
                    intent.putExtra("openId", openId)
                    intent.putExtra("unionId", unionId)
                    startActivity(intent)
                    finish()
                } else {
                    MyApplication.setCookie(mContext, bean.data.userinfo.user_token)
                    MyApplication.setUserId(mContext, bean.data.userinfo.id.toString())
                    bindJPush()
                }
            }


        })
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxAuthCode(code:String){
        // An empty code is ignored, so the chain stops without any message.
        if (code.isNotEmpty()){
            getOpenId(code)
        }
    }
    private fun getOpenId(code:String){
        // The code is interpolated into the query string without any encoding.
        val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET" +
                "&code=$code" +
                "&grant_type=authorization_code"
        OkGo.get<String>(url).tag(this)
            .execute(
                object : OkGoStringCallBack2<WeiXinBean>(this, WeiXinBean::class.java, true) {
                    override fun onSuccess2Bean(bean: WeiXinBean) {
                        // A null or empty openid ends the flow silently. A missing unionid falls
                        // back to an empty string below.
                        if (bean.openid == null || bean.openid!!.isEmpty()) {

                        } else {
                            val openId = bean.openid.toString()
                            val unionId = bean.unionid ?: ""
                            if (openId.isNotEmpty()) {
                                wxLogin(openId,unionId)
                            }
                        }

                    }
                }
            )
    }
    //登录成功后，绑定推送
    fun bindJPush() {
        val registrationID = JPushInterface.getRegistrationID(this)
        val parmasMap = HashMap<String, String>()
        // The JPush registration ID is sent as-is under client_id.
        parmasMap["client_id"] = registrationID
        val datas = Gson().toJson(parmasMap).toString()
        UserMapper.bindJPush(
            datas,
            object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
                override fun onSuccess2Bean(bean: BaseBean) {
                    // A stored language of "EN" maps to type "2", and any other value, including
                    // null, maps to "1".
                    if (MyApplication.getLanguage(mContext) == "EN"){
                        setLanguage("2")
                    }else{
                        setLanguage("1")
                    }

                }
            }
        )
    }
    //设置网络请求语言
    fun setLanguage(type:String){
        val parmasMap = HashMap<String, String>()
        parmasMap["type"] = type
        val datas = Gson().toJson(parmasMap).toString()
        UserMapper.setLanguage(
            datas,
            object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
                override fun onSuccess2Bean(bean: BaseBean) {
                    // MainActivity opens only after the language request succeeds. Calling finish
                    // removes the login screen from the back stack.
                    intent=Intent(this@LoginActivity,MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        )
    }
}
