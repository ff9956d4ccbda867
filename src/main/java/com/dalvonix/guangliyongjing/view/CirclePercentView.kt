/*
 * Draws a ring gauge in the padded square centred in the view: a full grey track, a blue arc
 * clockwise from the top for the percentage, and the whole-number value as centred text. Setting
 * percentage cleans the value and asks for a redraw. onDraw recomputes all geometry from the
 * current size on every pass, reusing one RectF and two Paints.
 */
package com.dalvonix.guangliyongjing.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A progress ring: a grey track, an arc for the percentage from 12 o'clock and the percentage in the middle. */
class CirclePercentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /** Any value of 0 or more; the arc is full from 100 on, the text shows the value itself. */
    var percentage = 0f
        set(value) {
            // NaN and infinities become 0, and so do negatives, so -5 draws an empty arc and "0%".
            field = if (value.isFinite()) value.coerceAtLeast(0f) else 0f
            invalidate()
        }
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(51, 51, 51)
        textAlign = Paint.Align.CENTER
    }
    private val oval = RectF()

    fun setPercentage(percentage: Number) {
        this.percentage = percentage.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        // With zero or negative room, as before layout, nothing is drawn.
        if (size <= 0) return
        val stroke = size / 10
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        // Half the stroke lies outside the radius. For size 200 the stroke is 20 and r is 90, so
        // the ring's outer edge reaches 100, the square's half-side.
        val r = (size - stroke) / 2
        oval.set(cx - r, cy - r, cx + r, cy + r)
        ringPaint.strokeWidth = stroke
        ringPaint.color = Color.rgb(230, 230, 230)
        canvas.drawArc(oval, 0f, 360f, false, ringPaint)
        ringPaint.color = Color.rgb(100, 149, 237)
        // A value of 25 sweeps 90 degrees; 150 is capped to 100, a full 360.
        canvas.drawArc(oval, -90f, 360f * minOf(percentage, 100f) / 100f, false, ringPaint)
        textPaint.textSize = size / 5
        // Ascent is negative, so subtracting half of ascent plus descent puts the glyphs' middle
        // on cy. toInt truncates, so 99.9 shows as "99%".
        canvas.drawText("${percentage.toInt()}%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }
}
