/*
 * Twelve text fields in data: count, distance, time and post for each of three groups, week, year
 * and lj, all starting empty.
 */
package com.dalvonix.guangliyongjing.bean

class StatisticsBean {
    var data = DataBean()

    class DataBean {
        var week_number_format = ""
        var week_distance_format = ""
        var week_time_format = ""
        var week_post = ""
        var year_number_format = ""
        var year_distance_format = ""
        var year_time_format = ""
        var year_post = ""
        var lj_number_format = ""
        var lj_distance_format = ""
        var lj_time_format = ""
        var lj_post = ""
    }
}
