/*
 * Log entry of level and message; time defaults to creation time in epoch milliseconds.
 */
package com.lanmedex.common_base.entity

import java.util.logging.Level

data class LogEntity(val type: Level, val msg: String, val time: Long = System.currentTimeMillis())
