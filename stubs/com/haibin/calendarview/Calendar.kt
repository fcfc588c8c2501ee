// Stand-in for haibin CalendarView's day (com.haibin.calendarview.Calendar, not served): one day of
// the month grid; toString() is the key setSchemeDate's map is looked up by (yyyyMMdd).
package com.haibin.calendarview

class Calendar {
    var year = 0
    var month = 0
    var day = 0
    var scheme: String? = null
    var isCurrentMonth = false
    var isCurrentDay = false

    fun hasScheme(): Boolean = !scheme.isNullOrEmpty()

    override fun equals(other: Any?): Boolean =
        other is Calendar && other.year == year && other.month == month && other.day == day

    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String = "%d%02d%02d".format(year, month, day)
}
