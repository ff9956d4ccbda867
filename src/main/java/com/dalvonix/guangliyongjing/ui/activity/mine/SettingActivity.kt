/*
 * Runs the settings screen for the signed-in user. It styles the title bar, shows the current
 * language and wires each row to the privacy, push, about or swim-history export screen. Picking a
 * new language saves it locally and sends it to the server; on success the app switches locale and
 * restarts its process. Logout and account cancellation each ask for confirmation in a dialog.
 * After the server reports success, both disconnect any stored BLE device, clear local storage and
 * the connection fields, and return to LoginActivity.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.wandersnail.ble.EasyBLE

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.AppManager
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
import com.dalvonix.guangliyongjing.utils.SPUtils
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.finddreams.languagelib.MultiLanguageUtil
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder

import kotlinx.android.synthetic.main.activity_setting.*

import java.util.ArrayList
import java.util.HashMap

class SettingActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_setting
    }

    /**
     * Options for the language picker, filled in startAction. The picker's options1 is used
     * directly as an index here, so index 0 is 简体中文 and index 1 is English.
     */
    private val languageItems: MutableList<Any> = ArrayList()

    override fun startAction() {
        //状态栏白色字体图标
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_65)).setTextColor(ColorUtils.getColor(R.color.white))

        // left back img
        val imageButton = topBar.addLeftImageButton(R.mipmap.left_icon, 0)
        imageButton.setOnClickListener { finish() }

        // A stored "EN" shows English and any other value shows 简体中文. chooseLanguage compares this
        // label with the picked entry, so both strings must stay identical to the languageItems
        // entries.
        if (MyApplication.getLanguage(mContext) == "EN") {
            tvLanguage.text = "English"
        } else {
            tvLanguage.text = "简体中文"
        }
        languageItems.add("简体中文")
        languageItems.add("English")

        //隐私政策
        llPrivacy.setOnClickListener {
            // This assigns the activity's own intent property through setIntent. The new intent is
            // launched and is also what getIntent returns afterward.
            intent = Intent(this, SetPrivateActivity::class.java)
            startActivity(intent)
        }
        //语言
        llLanguage.setOnClickListener {
            chooseLanguage()
        }
        //消息
        llMessage.setOnClickListener {
            intent = Intent(this, PushSettingActivity::class.java)
            startActivity(intent)
        }
        //关于
        llAbout.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))

        }
        //游泳数据导出
        llExport.setOnClickListener {
            // The extras type "mine" and the current user id go on the launched intent, and this
            // intent becomes the activity's own intent as well.
            intent = Intent(mContext, MySwimHistoryActivity::class.java)
            intent.putExtra("type", "mine")
            intent.putExtra("id", MyApplication.getUserId(mContext))
            startActivity(intent)

        }

        tvLogout.setOnClickListener {   //退出登录
            showExitDialog()
        }
        //注销

        tvCancelAccount.setOnClickListener {
            showCancelDialog()
        }

    }

    /**
     * Builds a new single-column picker on each call, so options2 and options3 go unused. For
     * example, if the label shows 简体中文 and the user submits index 1, the language is saved as "EN"
     * and setLanguage("2") sends the request.
     */
    private fun chooseLanguage() {
        //条件选择器
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            val language = languageItems[options1]
            // Picking the language already shown saves nothing, sends no request and causes no
            // restart.
            if (tvLanguage.text.toString() == language) {
                return@OnOptionsSelectListener
            }
            // These literals must match the entries in languageItems. An unmatched entry
            // saves nothing and sends no request.
            if (language == "简体中文") {
                // The local setting is written before the request goes out. It therefore stays
                // changed even if the server call does not succeed, while the label and locale are
                // left as they were.
                MyApplication.setLanguage(mContext, "CH")
                setLanguage("1")
            } else if (language == "English") {
                MyApplication.setLanguage(mContext, "EN")
                setLanguage("2")
            }
        }).setTitleText(getString(R.string.en_tips_282))
            .setDividerColor(Color.TRANSPARENT)
            .setCancelColor(Color.GRAY)
            .setSubmitColor(Color.WHITE)
            .setCancelText(getString(R.string.en_tips_80))
            .setSubmitText(getString(R.string.en_tips_82))
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20).build<Any>()
        pvOptions.setPicker(languageItems)
        pvOptions.show()
    }

    /**
     * Posts {"type": type} to the server, where "1" means Chinese and "2" means English. Only the
     * success callback switches the locale: "1" maps to updateLanguage(1) and any other value maps
     * to 0.
     */
    private fun setLanguage(type: String) {
        val map: HashMap<String, String> = HashMap()
        map.put("type", type)
        // Gson serializes the one-entry map, for example giving {"type":"2"} for English.
        val json = Gson().toJson(map).toString()
        UserMapper.setLanguage(json, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
            override fun onSuccess2Bean(data: BaseBean) {
                if (type == "1") {
                    MultiLanguageUtil.getInstance().updateLanguage(1);   //中文
                } else {
                    MultiLanguageUtil.getInstance().updateLanguage(0);   //english
                }
                // 重启应用使语言生效
                Handler().postDelayed({
                    // After a 100 ms delay, the app's launch intent is started with NEW_TASK and
                    // CLEAR_TASK and the current process is killed. Every screen then starts fresh
                    // under the new locale. The !! throws if the package has no launch intent.
                    val intent = packageManager.getLaunchIntentForPackage(application.packageName)
                    intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    Process.killProcess(Process.myPid())
                }, 100)
            }
        })
    }

    /**
     * Shows popup_exit_login with its layout's own title. The close icon only dismisses the
     * dialog, while confirm starts logout. showCancelDialog reuses this same layout.
     */
    private fun showExitDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_exit_login)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    //取消
                    holder.getView<View>(R.id.iv_close).setOnClickListener {
                        dialog.dismiss()
                    }
                    //确认
                    holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                        // The dialog closes right away and does not wait for the request. Success
                        // or failure is handled in logout's callback.
                        logout()
                        dialog.dismiss()
                    }
                }
            }).setDimAmount(0.3f)  // 灰色区域值
            .setGravity(Gravity.CENTER)  // 居中
            .setOutCancel(true)  //点击外部取消
            .show(supportFragmentManager)
    }

    /**
     * Sends bindJPush with client_id set to a single space; the registration id fetched on the
     * line before is not used. Local teardown happens only in the success callback, so a failed
     * request leaves the user signed in and the device connected.
     */
    private fun logout() {
        JPushInterface.getRegistrationID(this)
        val map: HashMap<String, String> = HashMap()
        map.put("client_id", " ")
        val json = Gson().toJson(map).toString()
        UserMapper.bindJPush(json,
            object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
                override fun onSuccess2Bean(data: BaseBean) {
                    // Disconnect comes before release, and both run only when a MAC is stored. The
                    // three connection fields are reset either way.
                    if (!TextUtils.isEmpty(MyApplication.connectMac)) {
                        EasyBLE.getInstance().disconnectConnection(MyApplication.connectMac)
                        EasyBLE.getInstance().releaseConnection(MyApplication.connectMac)
                    }
                    MyApplication.connectMac = ""
                    MyApplication.connectName = ""
                    MyApplication.deviceAddress = ""
                    //退出登录后清空本地存储
                    SPUtils.clear(mContext)
                    //清空第一次登录
                    MyApplication.setFirst(mContext, "open")
                    // LoginActivity is started first, and then AppManager is asked to finish every
                    // activity other than LoginActivity. This closes the settings screen and the
                    // screens beneath it while the login screen stays.
                    val intent = Intent(mContext, LoginActivity::class.java)
                    startActivity(intent)
                    AppManager.getInstance().finishOtherActivity(LoginActivity::class.java)
                }
            })
    }

    //注销
    private fun showCancelDialog() {
        NiceDialog.init()
            .setLayoutId(R.layout.popup_exit_login)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    // The shared exit layout gets its title replaced here, so the same dialog
                    // serves as the cancellation confirmation.
                    val tv = holder.getView<TextView>(R.id.tv_title)
                    tv.text = resources.getString(R.string.en_tips_385)
                    //取消
                    holder.getView<View>(R.id.iv_close).setOnClickListener {
                        dialog.dismiss()
                    }
                    //确认
                    holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                        cancelAccount()
                        dialog.dismiss()
                    }
                }
            }).setDimAmount(0.3f)  // 灰色区域值
            .setGravity(Gravity.CENTER)  // 居中
            .setOutCancel(true)  //点击外部取消
            .show(supportFragmentManager)
    }

    /**
     * Calls cancelAccount with no request body. Its success path repeats logout's teardown step
     * for step, so any change to that cleanup has to be made in both places.
     */
    private fun cancelAccount() {
        UserMapper.cancelAccount(object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
            override fun onSuccess2Bean(data: BaseBean) {
                if (!TextUtils.isEmpty(MyApplication.connectMac)) {
                    EasyBLE.getInstance().disconnectConnection(MyApplication.connectMac)
                    EasyBLE.getInstance().releaseConnection(MyApplication.connectMac)
                }
                MyApplication.connectMac = ""
                MyApplication.connectName = ""
                MyApplication.deviceAddress = ""
                //退出登录后清空本地存储
                SPUtils.clear(mContext)
                //清空第一次登录
                MyApplication.setFirst(mContext, "open")
                val intent = Intent(mContext, LoginActivity::class.java)
                startActivity(intent)
                AppManager.getInstance().finishOtherActivity(LoginActivity::class.java)
            }
        })
    }
}
