/*
 * A list in data.data of users with id, avatar, nickname and address, none of them null.
 */
package com.dalvonix.guangliyongjing.bean

class RecommendListBean {
    var data = DataBeanX()

    class DataBeanX {
        var data = ArrayList<DataBean>()

        class DataBean {
            var id = 0
            var head_img = ""
            var user_nickname = ""
            var address = ""
        }
    }
}
