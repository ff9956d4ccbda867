package com.dalvonix.guangliyongjing.utils

// 毫秒转为 时:分:秒.百分秒
fun changeTime(num:Long):String{
    var str=""

    // Example: 3723450 ms gives hour 1, second 2 (whole minutes), sMiao 3, hMiao 45, so
    // "01:02:03.45". Hundredths are truncated.
    var hour = num / 1000 / 60 / 60;
    var minute = num - hour * 60 * 60 * 1000
    var second = minute / 1000 / 60;
    var miao = minute - second * 60 * 1000
    var sMiao = miao / 10 / 100
    var hMiao = (miao - sMiao * 1000) / 10

    if (hour < 10)

        str = "0" + hour


        else str = hour.toString()
    if (second < 10)

        str = str +":"+"0" + second
        else str = str+":" + second

    if (sMiao < 10)

        str = str+":" + "0" + sMiao
    else str = str+":" + sMiao

    if (hMiao < 10)

        str = str+"." + "0" + hMiao
    else str = str+"." + hMiao
    return str;
}
// 毫秒转为 分:秒.百分秒
fun changeTime2(num:Long):String{
    var str=""

    // second holds whole minutes and is not capped at 59; 123450 ms gives "02:03.45".
    var second = num / 1000 / 60;
    var miao = num - second * 60 * 1000
    var sMiao = miao / 10 / 100
    var hMiao = (miao - sMiao * 1000) / 10

    if (second < 10)

        str = "0" + second
    else str = second.toString()

    if (sMiao < 10)

        str = str+":" + "0" + sMiao
    else str = str+":" + sMiao

    if (hMiao < 10)

        str = str+"." + "0" + hMiao
    else str = str+"." + hMiao
    return str;
}

fun countTimeMs(time:String):Long{
    val strs = time.split(":")
    var num=0L
    var lin=0
    if (strs.size==3){
        var hour=strs[0]
        var minute=strs[1]
        var second=strs[2]
        // "SS.hh" form: the fraction counts as hundredths, so "01:02:03.45" gives 3723450.
        if (second.length>2){
            val split = second.split(".")
            var se=split[0]
             lin=Integer.parseInt(split[1])
             num=(Integer.parseInt(hour)*60*60*1000+Integer.parseInt(minute)*60*1000+Integer.parseInt(se)*1000).toLong()
        }else{
             // Three plain fields are read as minutes, seconds, hundredths: "02:03:45" gives
             // 123450.
             num=(Integer.parseInt(hour)*60*1000+Integer.parseInt(minute)*1000).toLong()
            lin= Integer.parseInt(second)
        }

    }else{
        var minute=strs[0]
        var second=strs[1]
        if (second.length>2){
            val split = second.split(".")
            var se=split[0]
            lin=Integer.parseInt(split[1])
             num=(60*Integer.parseInt(minute)*1000+Integer.parseInt(se)*1000).toLong()

        }else{
            // Two fields without a fraction always give 0.
            return 0
        }
    }
        return num+lin*10
}

@Throws(IllegalAccessException::class)
fun countHp(time:String,strokeNum:String):String{
    // Strokes per minute from a time in ms: "30000" and "15" give "30".
    var i = Arith.div(60.0, Arith.div(time.toDouble(), 1000.0, 4), 4)
    var j = strokeNum.toInt()
    var s = Arith.mul(j,i).toInt().toString()
    return s
}
