/*
 * A list in data of users: id, avatar and nickname.
 */
package com.dalvonix.guangliyongjing.bean

class RecommendBean {
    var data = ArrayList<DataBean>()

    class DataBean {
        var id = 0
        var head_img = ""
        var user_nickname = ""
    }
}
