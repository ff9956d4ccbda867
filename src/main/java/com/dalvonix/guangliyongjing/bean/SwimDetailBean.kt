/*
 * One swim record in data: owner, type, device MAC, counters and info with pool length, time,
 * calories, distance and data_arrs segments. Unlike in MySwimBean, InfoBean and DataArrsBean are
 * nested inside DataBean here, and every segment field is text.
 */
package com.dalvonix.guangliyongjing.bean

class SwimDetailBean {
    var data = DataBean()

    class DataBean {
        var user_id = ""
        var info_id = 0
        var type = 0
        var type_name = ""
        var head_img: String? = null
        var user_nickname: String? = null
        var time_str: String? = null
        var deviceMac: String? = null
        var comments_number = 0
        var like_number = 0
        // @JvmField lets Java read is_zan as a plain field, with no getter.
        @JvmField var is_zan = 0
        var info = InfoBean()

        class InfoBean {
            var create_time = ""
            var pool_length = ""
            var swim_time_format = ""
            var swim_cal = ""
            var distance = 0
            var data_arrs = ArrayList<DataArrsBean>()

            /** One segment of a swim: its number, stroke (post), strokes, length, time "m:s:cs". */
            class DataArrsBean {
                var number = ""
                var unit = ""
                var post = ""
                var strokeNum = ""
                var length = ""
                var time = ""
                var type = ""
            }
        }
    }
}
