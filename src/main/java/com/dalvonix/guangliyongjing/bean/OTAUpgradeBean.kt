package com.dalvonix.guangliyongjing.bean

/** The firmware description file: the newest version ("main.sub") and where to fetch it. */
class OTAUpgradeBean {
    var code: String? = null
    var url: String? = null
}
