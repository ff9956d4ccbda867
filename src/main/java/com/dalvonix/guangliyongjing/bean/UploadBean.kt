/*
 * A list in data of uploaded files, each with its path.
 */
package com.dalvonix.guangliyongjing.bean

class UploadBean {
    var data = ArrayList<DataBean>()

    class DataBean {
        var path = ""
    }
}
