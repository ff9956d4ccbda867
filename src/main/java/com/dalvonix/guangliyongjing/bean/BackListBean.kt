/*
 * A list in data.data of users, each with uid, avatar and nickname.
 */
package com.dalvonix.guangliyongjing.bean

class BackListBean {
    var data = DataBeanX()

    class DataBeanX {
        var data = ArrayList<DataBean>()

        class DataBean {
            var uid = 0
            var head_img: String? = null
            var user_nickname: String? = null
        }
    }
}
