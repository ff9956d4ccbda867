/*
 * Converts between millisecond counts and clock strings, and turns a duration plus a stroke count
 * into a per-minute figure. changeTime and changeTime2 split milliseconds into zero-padded fields,
 * and countTimeMs parses such strings back into milliseconds. countHp uses Arith to scale strokes
 * by 60 over the duration in seconds. All functions are stateless top-level functions.
 */
package com.dalvonix.guangliyongjing.utils

// 毫秒转为 时:分:秒.百分秒
fun changeTime(num:Long):String{
    var str=""

    // Example: 3723450 ms gives hour 1, minutes 2, seconds 3, hundredths 45, so
    // "01:02:03.45". Hundredths are truncated.
    var hour = num / 1000 / 60 / 60;
    var afterHours = num - hour * 60 * 60 * 1000
    var minutes = afterHours / 1000 / 60;
    var afterMinutes = afterHours - minutes * 60 * 1000
    // Dividing by 10 and then by 100 is a division by 1000, which gives the whole seconds left
    // after the minutes.
    var seconds = afterMinutes / 10 / 100
    var hundredths = (afterMinutes - seconds * 1000) / 10

    if (hour < 10)

        str = "0" + hour


        else str = hour.toString()
    if (minutes < 10)

        str = str +":"+"0" + minutes
        else str = str+":" + minutes

    if (seconds < 10)

        str = str+":" + "0" + seconds
    else str = str+":" + seconds

    if (hundredths < 10)

        str = str+"." + "0" + hundredths
    else str = str+"." + hundredths
    return str;
}
// 毫秒转为 分:秒.百分秒
fun changeTime2(num:Long):String{
    var str=""

    // minutes is not capped at 59; 123450 ms gives "02:03.45".
    var minutes = num / 1000 / 60;
    var afterMinutes = num - minutes * 60 * 1000
    var seconds = afterMinutes / 10 / 100
    var hundredths = (afterMinutes - seconds * 1000) / 10

    if (minutes < 10)

        str = "0" + minutes
    else str = minutes.toString()

    if (seconds < 10)

        str = str+":" + "0" + seconds
    else str = str+":" + seconds

    if (hundredths < 10)

        str = str+"." + "0" + hundredths
    else str = str+"." + hundredths
    return str;
}

fun countTimeMs(time:String):Long{
    val parts = time.split(":")
    var num=0L
    var hundredths=0
    if (parts.size==3){
        var hour=parts[0]
        var minute=parts[1]
        var second=parts[2]
        // A third field longer than two characters is read as "ss.xx". Otherwise the three fields
        // are read as minutes, seconds and hundredths, so "01:02:03" gives 60000 + 2000 + 30 =
        // 62030.
        if (second.length>2){
            val split = second.split(".")
            var wholeSeconds=split[0]
             // The digits after the dot are parsed as an integer of hundredths, so "03.45" adds
             // 450 ms.
             hundredths=Integer.parseInt(split[1])
             num=(Integer.parseInt(hour)*60*60*1000+Integer.parseInt(minute)*60*1000+Integer.parseInt(wholeSeconds)*1000).toLong()
        }else{
             num=(Integer.parseInt(hour)*60*1000+Integer.parseInt(minute)*1000).toLong()
            hundredths= Integer.parseInt(second)
        }

    }else{
        var minute=parts[0]
        var second=parts[1]
        if (second.length>2){
            val split = second.split(".")
            var wholeSeconds=split[0]
            hundredths=Integer.parseInt(split[1])
             num=(60*Integer.parseInt(minute)*1000+Integer.parseInt(wholeSeconds)*1000).toLong()

        }else{
            // A two-field string whose second field has no fraction part returns 0.
            return 0
        }
    }
        // Hundredths are multiplied by 10 to turn them into milliseconds.
        return num+hundredths*10
}

@Throws(IllegalAccessException::class)
fun countHp(time:String,strokeNum:String):String{
    // time is a millisecond count given as a string, so perMinute is 60 divided by the seconds.
    // For example, "30000" gives 30 s, then 2.0, and 15 strokes give "30".
    var perMinute = Arith.div(60.0, Arith.div(time.toDouble(), 1000.0, 4), 4)
    var strokes = strokeNum.toInt()
    return Arith.mul(strokes,perMinute).toInt().toString()
}
