package com.dalvonix.guangliyongjing.bean

/** Title and text of a page shared to WeChat. */
class WxShareBean {
    var title: String? = null
    var content: String? = null
}
