/*
 * A list in data of entries, each a name and content text.
 */
package com.dalvonix.guangliyongjing.bean

class GuideBean {
    var data = ArrayList<DataBean>()

    class DataBean {
        var name = ""
        var content = ""
    }
}
