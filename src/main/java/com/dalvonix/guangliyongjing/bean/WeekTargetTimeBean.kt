package com.dalvonix.guangliyongjing.bean

/** A page of daily records under weekly targets; blue_str labels the week ("本周" this week). */
class WeekTargetTimeBean {
    var data = ArrayList<DataBean>()

    class DataBean {
        var blue_str = ""
        var week_name = ""
        var time = 0
        var week_time = 0
    }
}
