package com.dalvonix.guangliyongjing.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dalvonix.guangliyongjing.net.wx_api
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * The activity WeChat answers to. A granted sign-in hands its code to LoginActivity over EventBus
 * as a plain String; share results are not posted, since LoginActivity takes any String as a code.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (wx_api?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (wx_api?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            resp.code?.let { EventBus.getDefault().post(it) }
        }
        finish()
    }
}
