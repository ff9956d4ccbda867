package com.dalvonix.guangliyongjing.bean

/** A page of daily records under weekly targets; blue_str labels the week ("本周" this week). */
class WeekTargetBean {
    var data = ArrayList<DataBean>()

    class DataBean {
        var blue_str = ""
        var week_name = ""
        var cal = 0
        var week_cal = 0
    }
}
