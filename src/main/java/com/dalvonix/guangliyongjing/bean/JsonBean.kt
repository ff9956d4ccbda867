package com.dalvonix.guangliyongjing.bean

/** A province of the region picker's assets file: its cities, each with its areas. */
class JsonBean {
    var name = ""
    var cityList = ArrayList<CityBean>()
    val pickerViewText get() = name

    class CityBean {
        var name = ""
        var area = ArrayList<String>()
    }
}
