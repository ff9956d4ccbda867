/*
 * A user summary in data: follow counts, weekly totals and targets, mostly as text starting at
 * "0", an is_follow field, and two series, time_data as ints and distance_data as objects holding
 * a value.
 */
package com.dalvonix.guangliyongjing.bean

class UserInfoBean {
    var data = DataBean()

    class DataBean {
        var head_img: String? = null
        var user_nickname = ""
        var attention_number = 0
        var fans_number = 0
        var week_swimming_number = 0
        var swimming_time = 0
        var week_distance_add = "0"
        var week_time_add = "0"
        var last_week_time_add = "0"
        var week_is_set = 0
        var week_type = ""
        var week_cal = "0"
        var week_distance = "0"
        var week_time = "0"
        var week_cal_complete = "0"
        var week_distance_complete = "0"
        var week_time_complete = "0"
        @JvmField var is_follow = 0
        var time_data = ArrayList<Int>()
        var distance_data = ArrayList<DistanceDataBean>()

        class DistanceDataBean {
            var value = 0
        }
    }
}
