/*
 * Profile fields in data; birthday, stature and weight are nullable but start as empty text, like
 * the non-null fields.
 */
package com.dalvonix.guangliyongjing.bean

class UserInfoDetailBean {
    var data = DataBean()

    class DataBean {
        var head_img: String? = null
        var user_nickname = ""
        var user_email = ""
        var address = ""
        var birthday: String? = ""
        var sex = ""
        var stature: String? = ""
        var weight: String? = ""
    }
}
