/*
 * One shared WeChat API handle that starts out null; code that uses it, such as the share screen,
 * reads it with !!.
 */
package com.dalvonix.guangliyongjing.net

import com.tencent.mm.opensdk.openapi.IWXAPI

var wx_api: IWXAPI? = null
