/*
 * Holds one coded entry in a Java-serializable form; serializing fails unless the values stored in
 * dataList and delFlag are serializable too.
 */
package com.lanmedex.common_data.bean.other

import java.io.Serializable

data class CodeInfo(
    val code: String,
    val dataList: Any,
    val delFlag: Any,
    val id: String,
    val name: String,
    val parentId: String,
    val remark: String,
    val sort: String,
    val type: Int,
    val value: Int
) : Serializable
