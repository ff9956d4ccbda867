/*
 * A page of users in data.data, each with ids, avatar, nickname, address and an is_follow int
 * field.
 */
package com.dalvonix.guangliyongjing.bean

class AttentionAndFansBean {
    var data = DataBeanX()

    class DataBeanX {
        var data = ArrayList<DataBean>()

        class DataBean {
            var user_id = 0
            var fans_id = 0
            var head_img: String? = null
            var user_nickname: String? = null
            var address: String? = null
            @JvmField var is_follow = 0
        }
    }
}
