package com.lanmedex.common_base.util.cache

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The app's cache: its internal and external cache folders.
 */
object DataCleanManager {

    /** The size of both cache folders as text, e.g. "0K", "512.00KB", "1.25MB". */
    @JvmStatic
    fun getTotalCacheSize(context: Context): String =
        getFormatSize(folderSize(context.cacheDir) + folderSize(context.externalCacheDir))

    /** Deletes what both cache folders hold; the folders stay. */
    @JvmStatic
    fun clearAllCache(context: Context) {
        deleteContent(context.cacheDir)
        deleteContent(context.externalCacheDir)
    }

    private fun folderSize(file: File?): Long = when {
        file == null || !file.exists() -> 0
        file.isDirectory -> file.listFiles()?.sumOf { folderSize(it) } ?: 0
        else -> file.length()
    }

    private fun deleteContent(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun getFormatSize(size: Long): String {
        if (size < 1024) return "0K"
        val units = listOf("KB", "MB", "GB", "TB")
        var value = BigDecimal(size).divide(BigDecimal(1024))
        var unit = 0
        while (value >= BigDecimal(1024) && unit < units.lastIndex) {
            value = value.divide(BigDecimal(1024))
            unit++
        }
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit]
    }
}
