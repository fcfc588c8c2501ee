package com.lanmedex.common_data.bean.file

/**
 * 文件
 */
data class FileInfo(
    val createTime: String,
    val id: String,
    val ossType: String,
    val path: String,
    val type: String,
    val url: String,
)
