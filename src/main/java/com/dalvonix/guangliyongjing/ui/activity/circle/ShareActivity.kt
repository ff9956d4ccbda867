package com.dalvonix.guangliyongjing.ui.activity.circle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Toast
import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.net.wx_api
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import kotlinx.android.synthetic.main.activity_share.*

/**
 * Shows one swim as a card (extras place, userName, createTime, headImg, unit, swimTime,
 * swimLength, swimCal) and shares the card as an image to a WeChat chat or the timeline.
 */
class ShareActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_share

    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.white))
        topBar.updateBottomDivider(0, 0, 0, R.color.white)
        topBar.addLeftImageButton(R.mipmap.back, 0).setOnClickListener { finish() }

        Glide.with(this).load(intent.getStringExtra("headImg")).into(ivHead)
        tvName.text = intent.getStringExtra("userName")
        // The server's mode name, shown by the label the circle lists give it.
        tvPlace.text = when (val place = intent.getStringExtra("place")) {
            "叠绕模式" -> getString(R.string.en_tips_86)
            "间歇模式" -> getString(R.string.en_tips_87)
            "开阔水域" -> getString(R.string.en_tips_201)
            else -> place
        }
        tvDate.text = intent.getStringExtra("createTime")
        tvSwimTime.text = intent.getStringExtra("swimTime")
        tvSwimLength.text = "${intent.getStringExtra("swimLength")}${intent.getStringExtra("unit")}"
        tvSwimCal.text = "${intent.getStringExtra("swimCal")}cal"

        llFriend.setOnClickListener { share(false) }
        llQuan.setOnClickListener { share(true) }
        tvCancel.setOnClickListener { finish() }
    }

    private fun share(isCircle: Boolean) {
        if (!wx_api!!.isWXAppInstalled) {
            Toast.makeText(this, getString(R.string.en_tips_279), Toast.LENGTH_SHORT).show()
            return
        }
        // The card as drawn on screen is the picture that is sent.
        val bitmap = Bitmap.createBitmap(llCard.width.coerceAtLeast(1), llCard.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        llCard.draw(Canvas(bitmap))
        val message = WXMediaMessage(WXImageObject(bitmap))
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, (120 * bitmap.height / bitmap.width).coerceAtLeast(1), true))
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = message
        // WXSceneSession is a chat, WXSceneTimeline the timeline.
        req.scene = if (isCircle) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        wx_api!!.sendReq(req)
        finish()
    }
}
