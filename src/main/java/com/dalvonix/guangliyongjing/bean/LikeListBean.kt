/*
 * A list in data.data of likes, each with the user's avatar, nickname, address and time as text.
 */
package com.dalvonix.guangliyongjing.bean

class LikeListBean {
    var data = DataBeanX()

    class DataBeanX {
        var data = ArrayList<DataBean>()

        class DataBean {
            var head_img: String? = null
            var user_nickname: String? = null
            var create_time: String? = null
            var address: String? = null
        }
    }
}
