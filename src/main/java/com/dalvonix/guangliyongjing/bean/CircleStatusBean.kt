/*
 * Wraps one integer, dynamic_state, in data; it starts at 0.
 */
package com.dalvonix.guangliyongjing.bean

class CircleStatusBean {
    var data = DataBean()

    class DataBean {
        var dynamic_state = 0
    }
}
