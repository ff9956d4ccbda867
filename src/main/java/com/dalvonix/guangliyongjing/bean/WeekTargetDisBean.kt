package com.dalvonix.guangliyongjing.bean

/** A page of daily records under weekly targets; blue_str labels the week ("本周" this week). */
class WeekTargetDisBean {
    var data = ArrayList<DataBean>()

    class DataBean {
        var blue_str = ""
        var week_name = ""
        var distance = 0
        var week_distance = 0
    }
}
