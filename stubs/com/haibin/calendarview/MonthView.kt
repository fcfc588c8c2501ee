// Stand-in for haibin CalendarView's MonthView (not served): lays out the shown month in a 7-column
// grid starting on Sunday (neighbouring months' days fill the rows) and hands each cell to the
// subclass's onDrawSelected / onDrawScheme / onDrawText, as the library does.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.view.View

abstract class MonthView(context: Context) : View(context) {
    protected var mItemWidth = 0
    protected var mItemHeight = (46 * context.resources.displayMetrics.density).toInt()
    internal var owner: CalendarView? = null

    abstract fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean
    abstract fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int)
    abstract fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean)

    /** The days shown for the owner's month, whole weeks from Sunday. */
    internal fun days(): List<Calendar> {
        val view = owner ?: return emptyList()
        val first = java.util.Calendar.getInstance().apply { clear(); set(view.shownYear, view.shownMonth - 1, 1) }
        val offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1
        val count = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
        // The count is rounded up to whole weeks, so a month shows 4 to 6 rows. February 2015
        // starts on a Sunday and gives (0+28+6)/7*7 = 28 cells, while the library's default mode
        // always shows 6 rows.
        val cells = (offset + count + 6) / 7 * 7
        first.add(java.util.Calendar.DAY_OF_MONTH, -offset)
        return (0 until cells).map {
            Calendar().apply {
                year = first.get(java.util.Calendar.YEAR)
                month = first.get(java.util.Calendar.MONTH) + 1
                day = first.get(java.util.Calendar.DAY_OF_MONTH)
                isCurrentMonth = month == view.shownMonth
                isCurrentDay = year == view.curYear && month == view.curMonth && day == view.curDay
                scheme = view.schemes[toString()]?.scheme
                first.add(java.util.Calendar.DAY_OF_MONTH, 1)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, days().size / 7 * mItemHeight)
    }

    override fun onDraw(canvas: Canvas) {
        mItemWidth = width / 7
        days().forEachIndexed { i, calendar ->
            val x = i % 7 * mItemWidth
            val y = i / 7 * mItemHeight
            val hasScheme = calendar.hasScheme()
            val isSelected = calendar == owner?.selected
            var drawScheme = !isSelected
            if (isSelected) drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme)
            if (hasScheme && drawScheme) onDrawScheme(canvas, calendar, x, y)
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected)
        }
    }
}
