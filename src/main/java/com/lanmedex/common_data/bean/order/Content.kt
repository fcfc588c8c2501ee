/*
 * Generic wrapper for one page of items of any type, plus paging counters.
 */
package com.lanmedex.common_data.bean.order

data class Content<T>(
    val currPage: Int,
    val list: List<T>,
    val pageSize: Int,
    val totalCount: Int,
    val totalPage: Int
)
