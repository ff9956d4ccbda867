/*
 * Turns stored stroke names into axis labels through a position-to-name map given by the caller,
 * translating the names when the app is in English.
 */
package com.dalvonix.guangliyongjing.chart

import android.content.Context
import com.dalvonix.guangliyongjing.MyApplication
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

/** Labels each x position with its stroke name from [orderMap], in English when the app is. */
class MineChartXAxisValue2(
    chart: BarLineChartBase<*>,
    private val orderMap: Map<Float, String>,
    private val context: Context?
) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // The lookup needs an exact Float key: 1f finds an entry stored under 1f, but 1.0001f does
        // not and gives an empty label.
        val name = orderMap[value] ?: return ""
        // A name that is missing from EN passes through unchanged even in English.
        return if (MyApplication.getLanguage(context) == "EN") EN[name] ?: name else name
    }

    private companion object {
        val EN = mapOf(
            "自由泳" to "Freestyle", "仰泳" to "Backstroke", "混合泳" to "Medley", "训练" to "Drill",
            "休息" to "Rest", "蛙泳" to "Breaststroke", "蝶泳" to "Butterfly"
        )
    }
}
