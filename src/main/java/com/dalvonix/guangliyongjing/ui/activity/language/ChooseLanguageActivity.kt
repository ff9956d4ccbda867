/*
 * Shows a first-run consent dialog, then lets the user pick one of two language cards and commits
 * the choice. The chooseType field is the only shared state: the two card listeners write it, and
 * the submit button reads it. On submit, the code marks the app as opened and stores a language
 * code. It then pushes the matching index into MultiLanguageUtil. For Chinese it goes straight to
 * LoginActivity; for English it restarts the whole app. JPush is started only from the dialog's
 * confirm button.
 */
package com.dalvonix.guangliyongjing.ui.activity.language

import android.content.Intent
import android.os.Handler
import android.os.Process
import android.util.Log
import android.view.Gravity
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.ui.activity.agreement.UserAgreementActivity
import com.dalvonix.guangliyongjing.ui.activity.login.LoginActivity
import com.finddreams.languagelib.MultiLanguageUtil
import com.shehuan.nicedialog.BaseNiceDialog
import com.shehuan.nicedialog.NiceDialog
import com.shehuan.nicedialog.ViewConvertListener
import com.shehuan.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_choose_language.*

class ChooseLanguageActivity : BaseActivity() {

    //china 中文     english 英文
    private var chooseType = "china"

    override fun bindLayout(): Int {
        return R.layout.activity_choose_language
    }

    // The consent dialog is shown before the listeners are attached. It sits on top of the
    // language cards until it is closed or confirmed.
    override fun startAction() {
        showSureDialog()
        // Tapping the card that is already selected does nothing. Otherwise the colours and tick
        // icons are swapped, so exactly one card looks selected and it matches chooseType.
        cvChina.setOnClickListener {
            if (chooseType == "china") {
            } else {
                chooseType = "china"
                cvChina.setCardBackgroundColor(resources.getColor(R.color.language_true))
                cvEnglish.setCardBackgroundColor(resources.getColor(R.color.white))
                ivStatusChina.visibility = View.VISIBLE
                ivStatusEnglish.visibility = View.GONE
            }
        }
        cvEnglish.setOnClickListener {
            if (chooseType == "english") {
            } else {
                chooseType = "english"
                cvChina.setCardBackgroundColor(resources.getColor(R.color.white))
                cvEnglish.setCardBackgroundColor(resources.getColor(R.color.language_true))
                ivStatusChina.visibility = View.GONE
                ivStatusEnglish.visibility = View.VISIBLE
            }
        }
        btnSubmit.setOnClickListener {
            // Written before branching on the language, so getFirst is no longer empty. On the
            // next start, LaunchActivity then skips this screen and checks the cookie instead.
            MyApplication.setFirst(mContext, "open")

            when {
                chooseType == "china" -> {
                    // The stored code and the index passed to updateLanguage go in pairs: "CH"
                    // with 1 here, and "EN" with 0 in the English branch.
                    MyApplication.setLanguage(mContext, "CH")
                    MultiLanguageUtil.getInstance().updateLanguage(1)
                    // Assigns the activity's own intent property rather than a local value.
                    intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                // The English branch waits 100 ms on the main thread. It then starts the package's
                // launch intent in a new, cleared task and kills the current process, so the app
                // starts again from its launcher entry.
                chooseType == "english" -> {
                    MyApplication.setLanguage(mContext, "EN")
                    MultiLanguageUtil.getInstance().updateLanguage(0)

                    Handler().postDelayed({
                        //延迟后重启应用
                        val intent = packageManager.getLaunchIntentForPackage(application.packageName)
                        // The !! throws if the package manager returns no launch intent for this
                        // package.
                        intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)

                        Process.killProcess(Process.myPid())
                    }, 100)

                }
            }
        }

    }

    /**
     * 首次启用app弹窗提示获取权限
     */
    private fun showSureDialog() {
        // setOutCancel(false) keeps the dialog open when the user touches outside it. Only the
        // close icon or the confirm text dismisses it.
        NiceDialog.init().setLayoutId(R.layout.popup_first_perssion).setConvertListener(object : ViewConvertListener() {
            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                holder.getView<View>(R.id.ivClose).setOnClickListener {
                    dialog.dismiss()
                    // Closing also finishes the activity, so the user leaves without picking a
                    // language and without setFirst being written.
                    this@ChooseLanguageActivity.finish()
                }

                holder.getView<View>(R.id.tvConfirm).setOnClickListener {
                    dialog.dismiss()
                    // The registration ID is read right after init and resumePush and saved in
                    // MyApplication.registrationId. It is also logged.
                    JPushInterface.setDebugMode(true) // 设置开启日志,发布时请关闭日志
                    JPushInterface.init(applicationContext) // 初始化 JPush
                    JPushInterface.resumePush(applicationContext)
                    MyApplication.registrationId = JPushInterface.getRegistrationID(applicationContext)
                    Log.e("TAG", "onCreate:>>>>>>>>>>${MyApplication.registrationId}")
                }

                // The two link texts open UserAgreementActivity with a different "type" extra
                // each. The dialog is not dismissed, so it is still there when the user comes
                // back.
                holder.getView<View>(R.id.tvYs).setOnClickListener {
                    intent = Intent(this@ChooseLanguageActivity, UserAgreementActivity::class.java)
                    intent.putExtra("type", "隐私政策")
                    startActivity(intent)
                }

                holder.getView<View>(R.id.tvYh).setOnClickListener {
                    intent = Intent(this@ChooseLanguageActivity, UserAgreementActivity::class.java)
                    intent.putExtra("type", "用户协议")
                    startActivity(intent)
                }
            }
        }).setDimAmount(0.3f).setGravity(Gravity.CENTER)
                .setOutCancel(false).show(supportFragmentManager)
    }


}
