package com.dalvonix.guangliyongjing.bean

/** A page of messages (comments, likes, follows, ...): one shape for every message list. */
class MsgPlBean {
    var data = DataBeanX()

    class DataBeanX {
        var data = ArrayList<DataBean>()

        class DataBean {
            var operate_user_id = 0
            var head_img: String? = null
            var user_nickname: String? = null
            var content: String? = null
            var create_time: String? = null
            @JvmField var is_read = 0
            @JvmField var is_follow = 0
        }
    }
}
