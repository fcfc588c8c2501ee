/*
 * Draws each day cell of a month calendar page for the calendar library's MonthView. A selected
 * cell only gets a transparent fill, days with a scheme get a filled circle behind the number, and
 * every cell shows its day number centred. Sizes are converted from dp once in init, and
 * onDrawText recolours the shared text paint before each draw.
 */
package com.lanmedex.ce.view.date

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import androidx.core.graphics.toColorInt

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

class CustomMonthView(context: Context) : MonthView(context) {
    /**
     * Every cell shares this paint, and onDrawText sets its colour on each branch, so the colour
     * set in init is replaced before any text is drawn.
     */
    private val mTextPaint = Paint()
    private var statusPaint = Paint()
    private var bgPaint = Paint()
    private var mRadius: Int = 0
    private var mTextRadius: Int = 0

    init {
        mTextPaint.textSize = dipToPx(context, 12f).toFloat()
        mTextPaint.color = "#333333".toColorInt()
        mTextPaint.isAntiAlias = true
        mTextPaint.isFakeBoldText = true

        statusPaint.color = "#FA564B".toColorInt()
        statusPaint.isAntiAlias = true

        bgPaint.color = Color.TRANSPARENT
        bgPaint.isAntiAlias = true

        // mRadius is the radius of the scheme circle, and half of mTextRadius is how far the text
        // baseline sits below the cell centre.
        mRadius = dipToPx(context, 12f)
        mTextRadius = dipToPx(context, 10f)
    }

    private fun dipToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel: 12 dp at density 2.75 gives 33.5, which is truncated to 33.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        // The paint is transparent, so this step leaves a selected cell looking unchanged.
        canvas.drawRect(
            x.toFloat(),
            y.toFloat(),
            (x + mItemWidth).toFloat(),
            (y + mItemHeight).toFloat(),
            bgPaint
        )
        return true
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {

    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
        val textWidth = mTextPaint.measureText(calendar.day.toString())
        if (hasScheme) {
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), statusPaint)
        }
        if (calendar.isCurrentMonth) {
            if (hasScheme) {
                mTextPaint.color = "#FFFFFF".toColorInt()
            } else {
                mTextPaint.color = "#606266".toColorInt()

            }
            // mTextRadius / 2 is integer division, so with mTextRadius 27 the baseline sits 13 px
            // below the cell centre.
            canvas.drawText(
                calendar.day.toString(),
                cx - textWidth / 2,
                cy + mTextRadius / 2 + 0f,
                mTextPaint
            )
        } else {
            // Days from neighbouring months always use this lighter colour, even when a scheme
            // circle was drawn under them.
            mTextPaint.color = "#C0C4CC".toColorInt()
            canvas.drawText(
                calendar.day.toString(),
                cx - textWidth / 2,
                cy + mTextRadius / 2 + 0f,
                mTextPaint
            )
        }
    }
}
