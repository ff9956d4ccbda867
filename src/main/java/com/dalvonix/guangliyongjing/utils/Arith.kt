package com.dalvonix.guangliyongjing.utils

import java.math.BigDecimal
import java.math.RoundingMode

/** Decimal arithmetic without binary floating-point error, through BigDecimal. */
object Arith {
    private fun dec(v: Number) = BigDecimal(v.toString())

    @JvmStatic
    fun add(v1: Number, v2: Number): Double = dec(v1).add(dec(v2)).toDouble()

    @JvmStatic
    fun mul(v1: Number, v2: Number): Double = dec(v1).multiply(dec(v2)).toDouble()

    /** v1 / v2 rounded half up to [scale] decimal places; v2 must not be 0. */
    @JvmStatic
    fun div(v1: Number, v2: Number, scale: Int): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        return dec(v1).divide(dec(v2), scale, RoundingMode.HALF_UP).toDouble()
    }
}
