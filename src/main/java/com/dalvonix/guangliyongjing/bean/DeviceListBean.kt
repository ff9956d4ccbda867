/*
 * A list in data of devices: id, name and MAC text.
 */
package com.dalvonix.guangliyongjing.bean

class DeviceListBean {
    var data = ArrayList<DataBean>()

    class DataBean {
        var id = 0
        var deviceName = ""
        var deviceMac = ""
    }
}
