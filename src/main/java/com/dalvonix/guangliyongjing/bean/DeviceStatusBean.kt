package com.dalvonix.guangliyongjing.bean

import com.dalvonix.guangliyongjing.base.BaseBean

/** Bind status of a device: code "1" bound to this user, "2" bound elsewhere, "3" free. */
class DeviceStatusBean : BaseBean()
