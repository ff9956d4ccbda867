/*
 * Lets the user pick one of three push options, shown as rows marked with a tick, and returns the
 * choice to the caller. The "status" extra decides which tick shows at start. Tapping a row moves
 * the tick and finishes the activity with result code 8224 and a "data" extra of 0 for llAll, 1
 * for llFollowing or 2 for llClose.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_push_setting2.*

/**
 * 推送设置
 */
class PushSetting2Activity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_push_setting2
    }

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_377))
            .setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener {
            finish()
        }

        if (intent!=null){
            // A missing status defaults to 0. Any value other than 0, 1 or 2 leaves the three
            // images as the layout draws them.
            val status = intent.getIntExtra("status",0)
            // The incoming numbers map to rows differently from the returned ones. Status 0 ticks
            // ivStatus3, the llClose row, which returns 2. Status 1 ticks ivStatus1, which returns
            // 0, and status 2 ticks ivStatus2, which returns 1.
            when(status){
                0->{
                    ivStatus3.setBackgroundResource(R.mipmap.dui_tips)
                    ivStatus1.setBackgroundColor(ColorUtils.getColor(R.color.transform))
                    ivStatus2.setBackgroundColor(ColorUtils.getColor(R.color.transform))
                }
                1->{
                    ivStatus1.setBackgroundResource(R.mipmap.dui_tips)
                    ivStatus2.setBackgroundColor(ColorUtils.getColor(R.color.transform))
                    ivStatus3.setBackgroundColor(ColorUtils.getColor(R.color.transform))
                }
                2->{
                    ivStatus2.setBackgroundResource(R.mipmap.dui_tips)
                    ivStatus1.setBackgroundColor(ColorUtils.getColor(R.color.transform))
                    ivStatus3.setBackgroundColor(ColorUtils.getColor(R.color.transform))
                }
            }
        }

        llAll.setOnClickListener {
            // Each handler gives one image the tick and resets the other two to the transform
            // colour, so exactly one tick shows before the activity closes.
            ivStatus1.setBackgroundResource(R.mipmap.dui_tips)
            ivStatus2.setBackgroundColor(ColorUtils.getColor(R.color.transform))
            ivStatus3.setBackgroundColor(ColorUtils.getColor(R.color.transform))
            // This local Intent shadows the activity's intent property, so the result carries only
            // the "data" extra.
            var intent = Intent()
            intent.putExtra("data",0)
            setResult(8224,intent)
            finish()
        }

        llFollowing.setOnClickListener {
            ivStatus2.setBackgroundResource(R.mipmap.dui_tips)
            ivStatus1.setBackgroundColor(ColorUtils.getColor(R.color.transform))
            ivStatus3.setBackgroundColor(ColorUtils.getColor(R.color.transform))
            var intent = Intent()
            intent.putExtra("data",1)
            setResult(8224,intent)
            finish()
        }

        llClose.setOnClickListener {
            ivStatus3.setBackgroundResource(R.mipmap.dui_tips)
            ivStatus1.setBackgroundColor(ColorUtils.getColor(R.color.transform))
            ivStatus2.setBackgroundColor(ColorUtils.getColor(R.color.transform))
            var intent = Intent()
            intent.putExtra("data",2)
            setResult(8224,intent)
            finish()
        }

    }

}
