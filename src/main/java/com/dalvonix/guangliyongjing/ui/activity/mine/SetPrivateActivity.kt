/*
 * Privacy screen. startAction builds the title bar, links the blacklist row to BlacklistActivity
 * and loads the circle setting into the checkbox through getCircleStatus. Tapping the checkbox
 * calls setCircleStatus, which shows the server's message.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import android.widget.Toast

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.CircleStatusBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_set_private.*

/**
 * 设置隐私
 */
class SetPrivateActivity : BaseActivity() {
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_281)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        llBlacklist.setOnClickListener {
            // Assigning to intent replaces this activity's own intent through setIntent before the
            // blacklist screen starts.
            intent = Intent(this, BlacklistActivity::class.java)
            startActivity(intent)
        }

        //获取圈子隐私设置
        getCircleStatus()
        // The CheckBox flips its own checked state before this listener runs. Both branches make
        // the same request with no arguments, so the new checked value is not sent, and the
        // checkbox is not reloaded afterwards.
        checkbox.setOnClickListener {
            if (checkbox.isChecked) {
                setCircleStatus()
            } else {
                setCircleStatus()
            }
        }
    }



    override fun bindLayout(): Int {
        return R.layout.activity_set_private
    }

    /**
     * 获取圈子屏蔽状态
     */
    private fun getCircleStatus() {
        UserMapper.getCircleStatus(
            object :
                OkGoStringCallBack<CircleStatusBean>(this, CircleStatusBean::class.java, false) {
                override fun onSuccess2Bean(bean: CircleStatusBean) {
                    // The box is checked only when dynamic_state is exactly 1; any other value
                    // leaves it unchecked.
                    checkbox.isChecked = bean.data.dynamic_state == 1
                }
            })
    }

    /**
     * 设置圈子屏蔽状态
     */
    private fun setCircleStatus() {
        UserMapper.setCircleStatus(
            object :
                OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, true) {
                override fun onSuccess2Bean(bean: BaseBean) {
                    Toast.makeText(this@SetPrivateActivity, bean.msg, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
