/*
 * Format a count of seconds as Chinese duration text or as a zero-padded clock string.
 */
package com.lanmedex.common_base

/**
 * Starts at the largest non-zero unit, and drops seconds once days or hours appear. For example,
 * 90061 gives 1天1小时1分钟内 and 125 gives 2分5秒后.
 */
fun secondToDate(secondNum: Int): String {
    val day = secondNum / 86400
    val hour = secondNum % 86400 / 3600
    val minute = secondNum % 86400 % 3600 / 60
    val second = secondNum % 86400 % 3600 % 60
    if (day > 0) {
        return day.toString() + "天" + hour + "小时" + minute + "分钟内"
    }
    if (hour > 0) {
        return hour.toString() + "小时" + minute + "分钟内"
    }
    return if (minute > 0) {
        minute.toString() + "分" + second + "秒后"
    } else second.toString() + "秒后"

}

/**
 * Uses the same split, but keeps every smaller unit. For example, 3605 gives 1时0分5秒.
 */
fun transDate(time: Int): String {
    val days = time / 86400
    val hours = time % 86400 / 3600
    val minutes = time % 86400 % 3600 / 60
    val seconds = time % 86400 % 3600 % 60
    if (days > 0) {
        return days.toString() + "天" + hours + "时" + minutes + "分" + seconds + "秒"
    }
    if (hours > 0) {
        return hours.toString() + "时" + minutes + "分" + seconds + "秒"
    }
    if (minutes > 0) {
        return minutes.toString() + "分" + seconds + "秒"
    }
    return seconds.toString() + "秒"
}

/**
 * Hours are not wrapped at 24: 3725 gives 01:02:05 and 360000 gives 100:00:00.
 */
fun transHourMinuteSecond(time: Long): String {
    val hours = time / 3600
    val minutes = time % 3600 / 60
    val seconds = time % 60
    return (if (hours < 10) "0$hours" else "$hours") + ":" + (if (minutes < 10) "0$minutes" else "$minutes") + ":" + if (seconds < 10) "0$seconds" else "$seconds"
}
