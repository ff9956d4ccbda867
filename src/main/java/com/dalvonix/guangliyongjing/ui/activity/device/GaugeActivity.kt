/*
 * A menu screen that passes the "mac" extra it was started with to one of three mode screens, one
 * per row. It does no BLE work itself.
 */
package com.dalvonix.guangliyongjing.ui.activity.device

import android.content.Intent

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.ui.activity.device.gauge.Interval
import com.dalvonix.guangliyongjing.ui.activity.device.gauge.LapWinding
import com.dalvonix.guangliyongjing.ui.activity.device.gauge.OpenWater
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_gauge.*

class GaugeActivity:BaseActivity() {
    // Empty until startAction reads the extra; it is passed unchanged to each mode screen.
    private var connectMac: String = ""
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0,0,0,R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_191)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener { finish() }
        // Read once here, so every later click forwards this same value.
        if (intent != null) {
            connectMac = intent.getStringExtra("mac").toString()
        }
        //开瞌睡眼模式
        llKksy.setOnClickListener{
            // Replaces the activity's own intent property with the new one before starting it, so
            // intent no longer refers to the launch intent afterwards.
            intent = Intent(this,OpenWater::class.java)
            intent.putExtra("mac",connectMac)
            startActivity(intent)
        }
        //电干燥眼模式
        llDryy.setOnClickListener{
            intent = Intent(this,LapWinding::class.java)
            intent.putExtra("mac",connectMac)
            startActivity(intent)
        }
        //间歇运眼模式
        llJxyy.setOnClickListener {
            intent = Intent(this,Interval::class.java)
            intent.putExtra("mac",connectMac)
            startActivity(intent)
        }
    }
    override fun bindLayout(): Int {
        return R.layout.activity_gauge
    }
}
