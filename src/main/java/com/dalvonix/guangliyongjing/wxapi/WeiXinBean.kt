/*
 * Two nullable strings, openid and unionid, both null until set.
 */
package com.dalvonix.guangliyongjing.wxapi

class WeiXinBean {
    var openid: String? = null
    var unionid: String? = null
}
