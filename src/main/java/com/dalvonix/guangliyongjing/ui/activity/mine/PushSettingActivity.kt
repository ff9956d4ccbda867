/*
 * Shows and edits the user's push notification switches, which are stored on a server. startAction
 * wires the row clicks and calls getPushStatus. Its callback copies every switch into this
 * activity's fields, updates MyApplication.phoneNotify and calls refreshStatus to redraw. Each
 * click flips one field locally and calls setStatus, which posts only that one key. On success,
 * setStatus shows the server message and fetches again, so the screen is drawn from the values the
 * server returns, not from the local flip. The social row instead opens PushSetting2Activity, and
 * its result is turned into switch_gx and posted the same way.
 */
package com.dalvonix.guangliyongjing.ui.activity.mine

import android.content.Intent
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.ColorUtils
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.R
import com.dalvonix.guangliyongjing.base.BaseActivity
import com.dalvonix.guangliyongjing.base.BaseBean
import com.dalvonix.guangliyongjing.bean.PushStatusBean
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.hongganji.net.httpcomponent.OkGoStringCallBack
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_push_setting.*

/**
 * 推送设置
 */
class PushSettingActivity : BaseActivity(), View.OnClickListener {
    override fun bindLayout(): Int {
        return R.layout.activity_push_setting
    }

    // These fields hold local copies of the server's switches. onClick turns 0 into 1 and any
    // other value into 0, while refreshStatus shows a switch as checked only when it is exactly 1.
    // switch_gx is different: onClick never flips it, and it is set only from the server or from
    // onActivityResult.
    private var switch_all = 0
    private var switch_me = 0
    private var switch_comment = 0
    private var switch_like = 0
    private var switch_follow = 0
    private var switch_gx = 0
    private var switch_finsh = 0
    private var switch_same = 0
    private var switch_phone = 0

    // Sets up the dark title bar with a back button and routes all eight switch icons and the
    // social row to onClick. Then it loads the current state, so nothing is drawn until the first
    // fetch returns.
    override fun startAction() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar.setBackgroundColor(ColorUtils.getColor(R.color.titleBg))
        topBar.updateBottomDivider(0, 0, 0, R.color.titleBg)
        topBar.setTitle(getString(R.string.en_tips_71)).setTextColor(ColorUtils.getColor(R.color.white))
        topBar.addLeftImageButton(R.mipmap.left_icon, 0).setOnClickListener {
            finish()
        }
        //点击
        ivStatus1.setOnClickListener(this)
        ivStatus2.setOnClickListener(this)
        ivStatus3.setOnClickListener(this)
        ivStatus4.setOnClickListener(this)
        ivStatus5.setOnClickListener(this)
        ivStatus6.setOnClickListener(this)
        ivStatus7.setOnClickListener(this)
        ivStatus8.setOnClickListener(this)
        llSocial.setOnClickListener(this)

        //请求数据
        getPushStatus()
    }

    // v!! throws if the view is null. The type numbers are offset after the fifth icon: ivStatus6
    // sends type 7 (switch_finsh), ivStatus7 sends 8 and ivStatus8 sends 9, because type 6 is used
    // for switch_gx by onActivityResult.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivStatus1 -> {
                // 0 becomes 1, and any other value, including 2, becomes 0. The icon is not
                // redrawn here; it changes only after setStatus succeeds and getPushStatus
                // returns.
                switch_all = if (switch_all == 0) {
                    1
                } else {
                    0
                }
                setStatus(1)
            }
            R.id.ivStatus2 -> {
                switch_me = if (switch_me == 0) {
                    1
                } else {
                    0
                }
                setStatus(2)
            }
            R.id.ivStatus3 -> {
                switch_comment = if (switch_comment == 0) {
                    1
                } else {
                    0
                }
                setStatus(3)
            }
            R.id.ivStatus4 -> {
                switch_like = if (switch_like == 0) {
                    1
                } else {
                    0
                }
                setStatus(4)
            }
            R.id.ivStatus5 -> {
                switch_follow = if (switch_follow == 0) {
                    1
                } else {
                    0
                }
                setStatus(5)
            }
            R.id.ivStatus6 -> {
                switch_finsh = if (switch_finsh == 0) {
                    1
                } else {
                    0
                }
                setStatus(7)
            }
            R.id.ivStatus7 -> {
                switch_same = if (switch_same == 0) {
                    1
                } else {
                    0
                }
                setStatus(8)
            }
            R.id.ivStatus8 -> {
                switch_phone = if (switch_phone == 0) {
                    1
                } else {
                    0
                }
                setStatus(9)
            }
            R.id.llSocial -> {
                // Passes the current switch_gx to the second screen and waits for a result under
                // request code 0x1010. Assigning to intent replaces this activity's own intent
                // through setIntent.
                intent = Intent(this, PushSetting2Activity::class.java)
                intent.putExtra("status", switch_gx)
                startActivityForResult(intent, 0x1010)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 0x2020 for request 0x1010 is handled, and data!! throws if that result
        // has no Intent. The returned index maps to a stored value: 0→1, 1→2, 2→0, so choosing
        // index 1 stores switch_gx = 2. A missing extra defaults to 0 and so stores 1. Any other
        // index leaves switch_gx unchanged, but type 6 is still posted.
        if (requestCode == 0x1010 && resultCode == 0x2020) {
            when (data!!.getIntExtra("data", 0)) {
                0 -> {
                    switch_gx = 1
                }
                1 -> {
                    switch_gx = 2
                }
                2 -> {
                    switch_gx = 0
                }
            }
            setStatus(6)
        }
    }

    // Redraws everything from the cached fields only. It is called only from the getPushStatus
    // success callback.
    fun refreshStatus() {
        // switch_gx values 0 and 1 each have their own label; any other value, including 2, falls
        // through to the third label.
        if (switch_gx == 0) {
            tvStatus.text = getString(R.string.en_tips_315)
        } else if (switch_gx == 1) {
            tvStatus.text = getString(R.string.en_tips_313)
        } else {
            tvStatus.text = getString(R.string.en_tips_314)
        }

        // When switch_all is 1, the dependent rows are tinted and made unclickable, and the seven
        // other icons show unchecked whatever their own cached values are. ivStatus1 stays
        // clickable, so switch_all can still be toggled. The social row's text label is still
        // updated above.
        if (switch_all == 1) {
            ivStatus1.setImageResource(R.mipmap.check_t)
            llStatus2.setBackgroundColor(resources.getColor(R.color.chooseBg))
            llStatus3.setBackgroundColor(resources.getColor(R.color.chooseBg))
            llStatus4.setBackgroundColor(resources.getColor(R.color.chooseBg))
            llStatus5.setBackgroundColor(resources.getColor(R.color.chooseBg))
            llStatus6.setBackgroundColor(resources.getColor(R.color.chooseBg))
            llStatus7.setBackgroundColor(resources.getColor(R.color.chooseBg))
            llStatus8.setBackgroundColor(resources.getColor(R.color.chooseBg))
            llSocial.setBackgroundColor(resources.getColor(R.color.chooseBg))

            ivStatus2.setClickable(false)
            ivStatus3.setClickable(false)
            ivStatus4.setClickable(false)
            ivStatus5.setClickable(false)
            ivStatus6.setClickable(false)
            ivStatus7.setClickable(false)
            ivStatus8.setClickable(false)
            llSocial.setClickable(false)

            ivStatus2.setImageResource(R.mipmap.check_f)
            ivStatus3.setImageResource(R.mipmap.check_f)
            ivStatus4.setImageResource(R.mipmap.check_f)
            ivStatus5.setImageResource(R.mipmap.check_f)
            ivStatus6.setImageResource(R.mipmap.check_f)
            ivStatus7.setImageResource(R.mipmap.check_f)
            ivStatus8.setImageResource(R.mipmap.check_f)
        } else {
            // Otherwise every row is enabled again, and each icon shows check_t only when its
            // field is exactly 1.
            ivStatus1.setImageResource(R.mipmap.check_f)
            llStatus2.setBackgroundColor(resources.getColor(R.color.white))
            llStatus3.setBackgroundColor(resources.getColor(R.color.white))
            llStatus4.setBackgroundColor(resources.getColor(R.color.white))
            llStatus5.setBackgroundColor(resources.getColor(R.color.white))
            llStatus6.setBackgroundColor(resources.getColor(R.color.white))
            llStatus7.setBackgroundColor(resources.getColor(R.color.white))
            llStatus8.setBackgroundColor(resources.getColor(R.color.white))
            llSocial.setBackgroundColor(resources.getColor(R.color.white))

            ivStatus2.setClickable(true)
            ivStatus3.setClickable(true)
            ivStatus4.setClickable(true)
            ivStatus5.setClickable(true)
            ivStatus6.setClickable(true)
            ivStatus7.setClickable(true)
            ivStatus8.setClickable(true)
            llSocial.setClickable(true)

            if (switch_me == 1) {
                ivStatus2.setImageResource(R.mipmap.check_t)
            } else {
                ivStatus2.setImageResource(R.mipmap.check_f)
            }
            if (switch_comment == 1) {
                ivStatus3.setImageResource(R.mipmap.check_t)
            } else {
                ivStatus3.setImageResource(R.mipmap.check_f)
            }

            if (switch_like == 1) {
                ivStatus4.setImageResource(R.mipmap.check_t)
            } else {
                ivStatus4.setImageResource(R.mipmap.check_f)
            }

            if (switch_follow == 1) {
                ivStatus5.setImageResource(R.mipmap.check_t)
            } else {
                ivStatus5.setImageResource(R.mipmap.check_f)
            }

            if (switch_finsh == 1) {
                ivStatus6.setImageResource(R.mipmap.check_t)
            } else {
                ivStatus6.setImageResource(R.mipmap.check_f)
            }

            if (switch_same == 1) {
                ivStatus7.setImageResource(R.mipmap.check_t)
            } else {
                ivStatus7.setImageResource(R.mipmap.check_f)
            }

            if (switch_phone == 1) {
                ivStatus8.setImageResource(R.mipmap.check_t)
            } else {
                ivStatus8.setImageResource(R.mipmap.check_f)
            }
        }
    }

    /**
     * 获取消息推送状态
     */
    fun getPushStatus() {
        // The success callback overwrites all nine fields, including any local flip made before
        // this response arrived.
        UserMapper.getPushStatus(object :
            OkGoStringCallBack<PushStatusBean>(this, PushStatusBean::class.java, false) {
            override fun onSuccess2Bean(bean: PushStatusBean) {
                switch_all = bean.data.switch_all
                switch_me = bean.data.switch_me
                switch_comment = bean.data.switch_comment
                switch_like = bean.data.switch_like
                switch_follow = bean.data.switch_follow
                switch_gx = bean.data.switch_gx
                switch_finsh = bean.data.switch_finsh
                switch_same = bean.data.switch_same
                switch_phone = bean.data.switch_phone

                // phoneNotify is forced to false whenever switch_all is 1; otherwise it follows
                // switch_phone. For example, switch_all 0 with switch_phone 1 gives true.
                if (bean.data.switch_all == 1) {
                    MyApplication.phoneNotify = false
                } else {
                    MyApplication.phoneNotify = bean.data.switch_phone == 1
                }

                refreshStatus()
            }
        })
    }

    /**
     * 修改推送状态
     */
    private fun setStatus(type: Int) {
        // Builds a map with exactly one key chosen by type, for example type 7 gives
        // {"switch_finsh":"1"}. A type outside 1..9 leaves the map empty, and {} is posted. Values
        // are sent as strings.
        val params: MutableMap<String, String> = HashMap()
        if (type == 1) {
            params["switch_all"] = switch_all.toString()
        } else if (type == 2) {
            params["switch_me"] = switch_me.toString()
        } else if (type == 3) {
            params["switch_comment"] = switch_comment.toString()
        } else if (type == 4) {
            params["switch_like"] = switch_like.toString()
        } else if (type == 5) {
            params["switch_follow"] = switch_follow.toString()
        } else if (type == 6) {
            params["switch_gx"] = switch_gx.toString()
        } else if (type == 7) {
            params["switch_finsh"] = switch_finsh.toString()
        } else if (type == 8) {
            params["switch_same"] = switch_same.toString()
        } else if (type == 9) {
            params["switch_phone"] = switch_phone.toString()
        }
        val json = Gson().toJson(params).toString()
        UserMapper.setPushStatus(json, object : OkGoStringCallBack<BaseBean>(this, BaseBean::class.java, false) {
                override fun onSuccess2Bean(bean: BaseBean) {
                    Toast.makeText(this@PushSettingActivity, bean.msg, Toast.LENGTH_SHORT).show()
                    // Fetching again after success brings the saved value onto the screen and
                    // updates MyApplication.phoneNotify. If this callback is not reached, the
                    // field keeps its flipped value while the icon still shows the old state, and
                    // the next click flips it back.
                    getPushStatus()
                }
            })
    }
}
