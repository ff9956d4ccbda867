package com.dalvonix.guangliyongjing.bean

class WxLoginBean {
    var code: String? = null
    var msg: String? = null
    /** Absent (null) with code -9999: the account has no phone bound yet. */
    @JvmField var data = DataBean()

    class DataBean {
        var userinfo = LoginBean.UserinfoBean()
    }
}
