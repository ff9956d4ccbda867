/*
 * Builds hex-string command frames for a device. Each function assembles a five-byte header and
 * then appends payload bytes and a checksum. The header is FE, a second byte, a command byte, 00
 * and a length byte. Most functions build the frame twice in parallel: once as the returned string
 * of two-digit hex pairs, and once as a list of the same pairs that exists only so the checksum
 * loop can parse and sum them. The checksum is 0x10000 minus the byte sum, appended through
 * Integer.toHexString with no padding. None of the functions share state.
 */
package com.dalvonix.guangliyongjing.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Encodes the given date as seven payload bytes, in the order year, month, day, weekday, hour,
 * minute and second, to match length byte 07. The formatter patterns use the default time zone.
 * Each field is written as its decimal digits, but the checksum parses them as hex, so minute "45"
 * adds 0x45 (69) to the sum, not 45.
 */
fun sendTime(date: Date): String {
    val list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("11")
    list.add("00")
    list.add("07")
    var commond = "FE01110007"
    val year = SimpleDateFormat("yyyy").format(date)
    // Only the last two digits of the four-digit year are kept, so 2024 becomes "24".
    val year_str = year.substring(2, 4)
    commond = commond + year_str
    list.add(year.substring(2, 4))
    val month = SimpleDateFormat("MM").format(date)
    commond = commond + month
    list.add(month)
    val day = SimpleDateFormat("dd").format(date)
    commond = commond + day
    list.add(day)
    // Locale.CHINA gives full Chinese weekday names, which the branches map to 01 for Monday
    // through 07 for Sunday.
    val week = SimpleDateFormat("EEEE", Locale.CHINA).format(date)
    when (week) {
        "星期一" -> {
            commond = commond + "01"
            list.add("01")
        }
        "星期二" -> {
            commond = commond + "02"
            list.add("02")
        }
        "星期三" -> {
            commond = commond + "03"
            list.add("03")
        }
        "星期四" -> {
            commond = commond + "04"
            list.add("04")
        }
        "星期五" -> {
            commond = commond + "05"
            list.add("05")
        }
        "星期六" -> {
            commond = commond + "06"
            list.add("06")
        }
        "星期日" -> {
            commond = commond + "07"
            list.add("07")
        }
    }
    // "HH" gives a 24-hour value, 00 to 23.
    val hour = SimpleDateFormat("HH").format(date)
    commond = commond + hour
    list.add(hour)
    val minute = SimpleDateFormat("mm").format(date)
    commond = commond + minute
    list.add(minute)
    val second = SimpleDateFormat("ss").format(date)
    commond = commond + second
    list.add(second)
    // 校验和: 0x10000 减去各字节之和
    var checkSum = 0x10000
    for (item in list) {
        // Each list entry must be valid hex, or toInt(16) throws.
        checkSum -= item.toInt(16)
    }
    // The result has four digits only while the byte sum stays between 1 and 0xF000, which every
    // frame here does.
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * "left" sends payload 02, and any other string, including "right", sends 01.
 */
fun sendDirection(type: String): String {
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("14")
    list.add("00")
    list.add("01")
    if (type == "left") {
        commond = "FE01140001" + "02"
        list.add("02")
    } else {
        commond = "FE01140001" + "01"
        list.add("01")
    }
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Maps "slow", "medium" and "fast" to 03, 02 and 01, so a faster setting gets a smaller byte.
 */
fun sendSpeed(type: String): String {
    var commond = "FE01160001"
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("16")
    list.add("00")
    list.add("01")
    when(type){
        "slow"->{
            commond = "FE01160001"+"03"
            list.add("03")
        }
        "medium"->{
            commond = "FE01160001"+"02"
            list.add("02")
        }
        "fast"->{
            commond = "FE01160001"+"01"
            list.add("01")
        }
    }
    var checkSum = 0x10000
    for (item in list){
        checkSum -= item.toInt(16)
    }
    commond = commond+Integer.toHexString(checkSum)
    return commond
}

/**
 * Payload 01 selects "phone" and 02 selects "wechat".
 */
fun sendPhone(type: String): String {
    var commond = "FE01170001"
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("17")
    list.add("00")
    list.add("01")
    when(type){
        "phone"->{
            commond = "FE01170001"+"01"
            list.add("01")
        }
        "wechat"->{
            commond = "FE01170001"+"02"
            list.add("02")
        }
    }
    var checkSum = 0x10000
    for (item in list){
        checkSum -= item.toInt(16)
    }
    commond = commond+Integer.toHexString(checkSum)
    return commond
}

/**
 * Command 1A carries one on/off byte: 01 for true, 00 for false.
 */
fun sendOpen(type: Boolean): String {
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("1A")
    list.add("00")
    list.add("01")
    if (type){
        commond = "FE011A0001"+"01"
        list.add("01")
    }else{
        commond = "FE011A0001"+"00"
        list.add("00")
    }
    var checkSum = 0x10000
    for (item in list){
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Builds a command-13 frame with six payload bytes. The first three are type (dr=01, jx=02),
 * status (swim=01, turn=02) and a fixed 01. The last three are slots, and sort decides which slot
 * holds the selected number while the other two stay 00.
 */
fun sendSettingSingle(type: String, status: String, sort: String, chooseType: Int): String {
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("13")
    list.add("00")
    list.add("06")
    commond = "FE01130006"
    if (type == "dr") {
        list.add("01")
        commond = commond + "01"
    } else if (type == "jx") {
        list.add("02")
        commond = commond + "02"
    }
    if (status == "swim") {
        list.add("01")
        commond = commond + "01"
    } else if (status == "turn") {
        list.add("02")
        commond = commond + "02"
    }
    // This fixed 01 is the byte that sendSettingMore sets to 03 and sendWide sends as 03.
    list.add("01")
    commond = commond + "01"
    val num: String
    // chooseType 1..12 becomes a two-digit hex pair, so 10 becomes "0a".
    when (chooseType) {
        1 -> {
            num = "01"
        }
        2 -> {
            num = "02"
        }
        3 -> {
            num = "03"
        }
        4 -> {
            num = "04"
        }
        5 -> {
            num = "05"
        }
        6 -> {
            num = "06"
        }
        7 -> {
            num = "07"
        }
        8 -> {
            num = "08"
        }
        9 -> {
            num = "09"
        }
        10 -> {
            num = "0a"
        }
        11 -> {
            num = "0b"
        }
        12 -> {
            num = "0c"
        }
        else -> {
            num = ""
        }
    }
    // For example, sort "now" with chooseType 10 appends 00 0a 00. "last" fills the first slot and
    // "all" fills the third.
    when (sort) {
        "last" -> {
            list.add(num)
            list.add("00")
            list.add("00")
            commond = commond + num + "0000"
        }
        "now" -> {
            list.add("00")
            list.add(num)
            list.add("00")
            commond = commond + "00" + num + "00"
        }
        "all" -> {
            list.add("00")
            list.add("00")
            list.add(num)
            commond = commond + "0000" + num
        }
    }
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

//多区间类型批次 lastList为分段时长三个为一组 nowList allList 同理 最终为x:xx:xx
fun sendSettingMore(
    type: String,
    top: Int,
    lastList: MutableList<String>,
    nowList: MutableList<String>,
    allList: MutableList<String>
): String {
    // Payload length 0C is 12 bytes: type, fixed 03, top, and then three groups of three bytes
    // each for lastList, nowList and allList.
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("13")
    list.add("00")
    list.add("0C")
    commond = "FE0113000C"
    if (type == "dr") {
        list.add("01")
        commond = commond + "01"
    } else if (type == "jx") {
        list.add("02")
        commond = commond + "02"
    }
    list.add("03")
    commond = commond + "03"
    // top 1 or 2 is written as 01 or 02.
    if (top == 1) {
        list.add("01")
        commond = commond + "01"
    } else if (top == 2) {
        list.add("02")
        commond = commond + "02"
    }
    // List entries are inserted unchanged and should already be two-digit hex pairs. A shorter
    // list is padded on the right with 00, so lastList ["05"] yields 05 00 00 and an empty list
    // yields 00 00 00.
    when (lastList.size) {
        0 -> {
            list.add("00")
            list.add("00")
            list.add("00")
            commond += "000000"
        }
        1 -> {
            val num = lastList[0]
            list.add(num)
            list.add("00")
            list.add("00")
            commond += num + "0000"
        }
        2 -> {
            val num1 = lastList[0]
            val num2 = lastList[1]
            list.add(num1)
            list.add(num2)
            list.add("00")
            commond = commond + num1 + num2 + "00"
        }
        3 -> {
            val num1 = lastList[0]
            val num2 = lastList[1]
            val num3 = lastList[2]
            list.add(num1)
            list.add(num2)
            list.add(num3)
            commond = commond + num1 + num2 + num3
        }
    }
    // Same padding rule as the lastList group, applied to the second group.
    when (nowList.size) {
        0 -> {
            list.add("00")
            list.add("00")
            list.add("00")
            commond = commond + "000000"
        }
        1 -> {
            val num = nowList[0]
            list.add(num)
            list.add("00")
            list.add("00")
            commond += num + "0000"
        }
        2 -> {
            val num1 = nowList[0]
            val num2 = nowList[1]
            list.add(num1)
            list.add(num2)
            list.add("00")
            commond = commond + num1 + num2 + "00"
        }
        3 -> {
            val num1 = nowList[0]
            val num2 = nowList[1]
            val num3 = nowList[2]
            list.add(num1)
            list.add(num2)
            list.add(num3)
            commond = commond + num1 + num2 + num3
        }
    }
    // Same padding rule again, for the third group and the final three payload bytes.
    when (allList.size) {
        0 -> {
            list.add("00")
            list.add("00")
            list.add("00")
            commond = commond + "000000"
        }
        1 -> {
            val num = allList[0]
            list.add(num)
            list.add("00")
            list.add("00")
            commond += num + "0000"
        }
        2 -> {
            val num1 = allList[0]
            val num2 = allList[1]
            list.add(num1)
            list.add(num2)
            list.add("00")
            commond = commond + num1 + num2 + "00"
        }
        3 -> {
            val num1 = allList[0]
            val num2 = allList[1]
            val num3 = allList[2]
            list.add(num1)
            list.add(num2)
            list.add(num3)
            commond = commond + num1 + num2 + num3
        }
    }
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Reuses command 13 with length 02. The payload is 03, followed by 02 when type is true and 00
 * when it is false.
 */
fun sendWide(type: Boolean): String {
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("13")
    list.add("00")
    list.add("02")
    list.add("03")
    commond = "FE0113000203"
    if (type) {
        list.add("02")
        commond = commond + "02"
    } else {
        list.add("00")
        commond = commond + "00"
    }
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Levels 1..5 are sent as the same number in one byte, 01 to 05.
 */
fun sendLight(type: Int): String {
    var commond = "FE01190001"
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("19")
    list.add("00")
    list.add("01")
    when (type) {
        1 -> {
            commond = "FE01190001" + "01"
            list.add("01")
        }
        2 -> {
            commond = "FE01190001" + "02"
            list.add("02")
        }
        3 -> {
            commond = "FE01190001" + "03"
            list.add("03")
        }
        4 -> {
            commond = "FE01190001" + "04"
            list.add("04")
        }
        5 -> {
            commond = "FE01190001" + "05"
            list.add("05")
        }
    }
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * "open" sends 01 and "close" sends 00.
 */
fun sendPhoneStatus(type: String): String {
    var commond = "FE01180001"
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("18")
    list.add("00")
    list.add("01")
    when (type) {
        "open" -> {
            commond = "FE01180001" + "01"
            list.add("01")
        }
        "close" -> {
            commond = "FE01180001" + "00"
            list.add("00")
        }
    }
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Command 1B with a single 00 payload byte. The same frame shape as sendDeviceSn, differing only
 * in the command byte.
 */
fun sendDeviceVersion(): String {
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("1B")
    list.add("00")
    list.add("01")
    list.add("00")
    commond = "FE011B000100"
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Command 56, otherwise built exactly like sendDeviceVersion.
 */
fun sendDeviceSn(): String {
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("01")
    list.add("56")
    list.add("00")
    list.add("01")
    list.add("00")
    commond = "FE0156000100"
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Unlike the other frames, the second header byte here is 09, with command 51 and payload 05. The
 * checksum still covers all six bytes.
 */
fun sendEnd(): String {
    var commond = ""
    var list = mutableListOf<String>()
    list.add("FE")
    list.add("09")
    list.add("51")
    list.add("00")
    list.add("01")
    list.add("05")
    commond = "FE0951000105"
    var checkSum = 0x10000
    for (item in list) {
        checkSum -= item.toInt(16)
    }
    commond = commond + Integer.toHexString(checkSum)
    return commond
}

/**
 * Returns ready-made frames, with the checksum already included, instead of computing them. For
 * "男": FE+01+1C+00+01+01 = 285, and 65536−285 = 0xFEE3. The hard-coded hex is uppercase, unlike
 * the computed checksums. Any other input returns an empty string.
 */
fun sendUserSex(sex: String): String {
    var commond = ""
    when (sex) {
        "男" -> {
            commond = "FE011C000101FEE3"
        }
        "女" -> {
            commond = "FE011C000102FEE2"
        }
    }
    return commond
}
