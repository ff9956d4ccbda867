/*
 * Base for the app's screens, with the shared setup done once in onCreate. onCreate inflates the
 * subclass layout from bindLayout, sets it as content, registers the activity with AppManager and
 * fixes orientation, keyboard, status bar and autofill behaviour. Only after that does it call
 * startAction. The EventBus register and unregister calls are both gated on isNeedInitEventBus.
 * getPermissions sends its result to doSomeThings when every permission is granted, and to
 * showPermissionsDialog otherwise.
 */
package com.dalvonix.guangliyongjing.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import cn.wandersnail.ble.EventObserver
import com.blankj.utilcode.util.LogUtils
import com.finddreams.languagelib.MultiLanguageUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import org.greenrobot.eventbus.EventBus
import java.util.Locale

abstract class BaseActivity : AppCompatActivity(), EventObserver {
    /**
     * Set only in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mRootView: View
    var mContext: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a null parent, the layout_* attributes on the XML root are ignored.
        mRootView = LayoutInflater.from(this).inflate(bindLayout(), null)
        setContentView(mRootView)
        AppManager.getInstance().addActivity(this)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        QMUIStatusBarHelper.translucent(this) // 透明状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this) // 状态栏字体颜色改为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.decorView.importantForAutofill =
                View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
        mContext = this
        //当为true时才进行初始化操作
        if (isNeedInitEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Called last, so subclass setup already has the content view, window settings, mContext
        // and any EventBus registration.
        startAction()
        LogUtils.e(Locale.getDefault())
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase))
    }

    open fun reveiver(msg: String) {
        Log.e("TAG", "reveiver: >>>>>>>>>>>>>")
    }

    protected open fun isNeedInitEventBus(): Boolean {
        return false
    }

    /**
     * 要加载的页面
     * @return 页面 id
     */
    @LayoutRes
    abstract fun bindLayout(): Int

    abstract fun startAction()

    override fun onDestroy() {
        super.onDestroy()
        // The override must return the same value here as in onCreate, or the unregister call no
        // longer matches the register call.
        if (isNeedInitEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun getPermissions(requestCode: Int, permissions: List<String>) {
        // If everything is already granted, doSomeThings runs at once; otherwise the result
        // arrives later through the callback.
        if (AndPermission.hasPermission(this, permissions)) {
            doSomeThings(requestCode)
        } else {
            //权限请求
            AndPermission.with(this) //请求码
                .requestCode(requestCode) //所需要的权限组
                .permission(*permissions.toTypedArray())
                .rationale { _, rationale -> rationale.resume() } //回调函数
                .callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        // Success and failure both re-check the whole list, so a partial grant
                        // ends in showPermissionsDialog.
                        checkPermission(requestCode, permissions)
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        checkPermission(requestCode, permissions)
                    }
                }) //启动
                .start()
        }
    }

    private fun checkPermission(requestCode: Int, permissions: List<String>) {
        if (AndPermission.hasPermission(this, permissions)) {
            doSomeThings(requestCode)
        } else {
            showPermissionsDialog()
        }
    }

    /**
     * No-op by default; subclasses tell requests apart by requestCode.
     */
    open fun doSomeThings(requestCode: Int) {}

    open fun showPermissionsDialog() {}
}
