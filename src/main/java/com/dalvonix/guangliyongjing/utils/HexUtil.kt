package com.dalvonix.guangliyongjing.utils

/** Hex text to bytes and back, lower case, as the goggles' commands are written. */
object HexUtil {
    private val DIGITS = "0123456789abcdef".toCharArray()

    @JvmStatic
    fun encodeHexStr(data: ByteArray?): String {
        if (data == null) return ""
        val out = StringBuilder(data.size * 2)
        for (b in data) {
            out.append(DIGITS[(b.toInt() shr 4) and 0x0f]).append(DIGITS[b.toInt() and 0x0f])
        }
        return out.toString()
    }

    /** Two hex digits per byte, with a space between bytes when [addSpace] is set. */
    @JvmStatic
    @JvmOverloads
    fun formatHexString(data: ByteArray?, addSpace: Boolean = false): String {
        val hex = encodeHexStr(data)
        return if (addSpace) hex.chunked(2).joinToString(" ") else hex
    }

    /** Spaces are ignored; an odd number of digits reads as if led by a 0. */
    @JvmStatic
    fun hexStringToBytes(hexString: String?): ByteArray {
        var hex = hexString?.replace(" ", "") ?: return ByteArray(0)
        if (hex.length % 2 == 1) hex = "0$hex"
        return ByteArray(hex.length / 2) { i ->
            ((Character.digit(hex[2 * i], 16) shl 4) or Character.digit(hex[2 * i + 1], 16)).toByte()
        }
    }

    /** Reads the hex digits as bytes and those as ASCII text. */
    @JvmStatic
    fun convertHexToString(hex: String): String = String(hexStringToBytes(hex), Charsets.US_ASCII)
}
