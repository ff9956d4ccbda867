/*
 * The language is read on every label, so a language switch shows on the next redraw.
 */
package com.dalvonix.guangliyongjing.chart

import android.content.Context
import com.dalvonix.guangliyongjing.MyApplication
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

/** Labels the week charts' x positions 1..7 with the days Monday..Sunday, in the app's language. */
class MineChartXAxisValue(chart: BarLineChartBase<*>, private val context: Context?) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val days = if (MyApplication.getLanguage(context) == "EN") EN else ZH
        // Truncates, then shifts by one: 1f gives Monday and 2.9f gives Tuesday, while 0,
        // negatives and 8 or more give an empty label.
        return days.getOrNull(value.toInt() - 1) ?: ""
    }

    private companion object {
        val ZH = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
        val EN = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    }
}
