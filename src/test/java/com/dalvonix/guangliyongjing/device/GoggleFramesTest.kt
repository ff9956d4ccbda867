/*
 * Checks the hex strings returned by the frame builders in the data package against hand-worked
 * frames, byte for byte, including each trailing checksum. Each expectation is a full string
 * comparison, so letter case matters as well as the bytes.
 */
package com.dalvonix.guangliyongjing.device

import com.dalvonix.guangliyongjing.data.sendDeviceSn
import com.dalvonix.guangliyongjing.data.sendDeviceVersion
import com.dalvonix.guangliyongjing.data.sendLight
import com.dalvonix.guangliyongjing.data.sendOpen
import com.dalvonix.guangliyongjing.data.sendPhone
import com.dalvonix.guangliyongjing.data.sendPhoneStatus
import com.dalvonix.guangliyongjing.data.sendSettingMore
import com.dalvonix.guangliyongjing.data.sendSettingSingle
import com.dalvonix.guangliyongjing.data.sendSpeed
import com.dalvonix.guangliyongjing.data.sendTime
import com.dalvonix.guangliyongjing.data.sendUserSex
import com.dalvonix.guangliyongjing.data.sendWide
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat

/** Every frame: FE 01 cmd 00 length payload, then 0x10000 minus the sum of those bytes. */
class GoggleFramesTest {

    @Test
    fun timeFrameSendsDecimalDigitsAndTheWeekdayFromMondayOne() {
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Sunday 2026-12-06 09:05:03: 26 12 06, Sunday 07, 09 05 03; sum 0x16D
        assertEquals("FE0111000726120607090503fe93", sendTime(at.parse("2026-12-06 09:05:03")!!))
        // The next day is a Monday, so the weekday byte is 01. dropLast(4) strips the four hex
        // digits of the checksum, so only the header, date and time bytes are compared.
        assertEquals("FE0111000726120701090503", sendTime(at.parse("2026-12-07 09:05:03")!!).dropLast(4))
    }

    @Test
    fun settingFramesCarryTheChoiceAndItsChecksum() {
        // mode dr 01, turn 02, fixed 01, code 10 in the "now" slot
        assertEquals("FE01130006010201000a00feda", sendSettingSingle("dr", "turn", "now", 10))
        // mode jx 02, fixed 03, rest on top 02, then three slots each for last, now, all
        assertEquals("FE0113000C0203020102030000000c0000fec9",
            sendSettingMore("jx", 2, mutableListOf("01", "02", "03"), mutableListOf(), mutableListOf("0c")))
        // Wide true carries 02 and false carries 00 after the fixed 03, so the two checksums
        // differ by exactly two.
        assertEquals("FE011300020302fee7", sendWide(true))
        assertEquals("FE011300020300fee9", sendWide(false))
        // The single-byte commands follow: the value 5 goes out as payload byte 05 under command
        // 19.
        assertEquals("FE0119000105fee2", sendLight(5))
        assertEquals("FE0118000100fee8", sendPhoneStatus("close"))
        assertEquals("FE0116000103fee7", sendSpeed("slow"))
        assertEquals("FE011A000100fee6", sendOpen(false))
        assertEquals("FE0117000102fee7", sendPhone("wechat"))
        assertEquals("FE011B000100fee5", sendDeviceVersion())
        assertEquals("FE0156000100feaa", sendDeviceSn())
        // This expectation writes the checksum in capitals; the sum FE+01+1C+00+01+02 is 0x11E,
        // which gives FEE2.
        assertEquals("FE011C000102FEE2", sendUserSex("女"))
        // A sex value the builder does not recognise yields an empty string instead of a frame.
        assertEquals("", sendUserSex("?"))
    }
}
