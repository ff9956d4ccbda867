/*
 * Nine integer switches in data, each starting at 0 and kept as ints rather than booleans.
 */
package com.dalvonix.guangliyongjing.bean

class PushStatusBean {
    var data = DataBean()

    class DataBean {
        var switch_all = 0
        var switch_me = 0
        var switch_comment = 0
        var switch_like = 0
        var switch_follow = 0
        var switch_gx = 0
        var switch_finsh = 0
        var switch_same = 0
        var switch_phone = 0
    }
}
