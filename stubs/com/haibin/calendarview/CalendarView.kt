// Stand-in for haibin CalendarView (not served): a week row and one month at a time, drawn by the
// MonthView class the layout names in month_view; today is the selected day; month changes go to
// the OnMonthChangeListener; setSchemeDate marks days by their Calendar.toString() key.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class CalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    private val today = java.util.Calendar.getInstance()
    val curYear: Int get() = today.get(java.util.Calendar.YEAR)
    val curMonth: Int get() = today.get(java.util.Calendar.MONTH) + 1
    val curDay: Int get() = today.get(java.util.Calendar.DAY_OF_MONTH)

    var shownYear = curYear
        private set
    var shownMonth = curMonth
        private set
    internal var schemes: Map<String, Calendar> = emptyMap()
    internal val selected = Calendar().also { it.year = curYear; it.month = curMonth; it.day = curDay }

    private var listener: OnMonthChangeListener? = null
    val monthView: MonthView

    init {
        orientation = VERTICAL
        val week = LinearLayout(context)
        for (name in listOf("日", "一", "二", "三", "四", "五", "六")) {
            week.addView(TextView(context).apply {
                text = name
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#909399"))
            }, LayoutParams(0, (32 * resources.displayMetrics.density).toInt(), 1f))
        }
        addView(week, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val attr = resources.getIdentifier("month_view", "attr", context.packageName)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(attr))
        val name = a.getString(0)
        a.recycle()
        // This throws when month_view is not set, where the library falls back to its default
        // month view.
        monthView = Class.forName(requireNotNull(name) { "month_view is not set" })
            .getConstructor(Context::class.java).newInstance(context) as MonthView
        monthView.owner = this
        addView(monthView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnMonthChangeListener(listener: OnMonthChangeListener) {
        this.listener = listener
    }

    fun setSchemeDate(map: Map<String, Calendar>) {
        schemes = map
        monthView.invalidate()
    }

    fun scrollToNext() = moveMonth(1)

    fun scrollToPre() = moveMonth(-1)

    /**
     * The month switches at once with no range limit, while the library scrolls its pager and
     * stops at its minimum and maximum months.
     */
    private fun moveMonth(by: Int) {
        val index = shownYear * 12 + shownMonth - 1 + by
        shownYear = index / 12
        shownMonth = index % 12 + 1
        monthView.requestLayout()
        monthView.invalidate()
        listener?.onMonthChange(shownYear, shownMonth)
    }
}
