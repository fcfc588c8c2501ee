/*
 * Wraps a response: an integer status, text fields and a list of Districts trees.
 */
package com.lanmedex.common_data.bean.locate

data class LocateResult(
    var status: Int,
    var info: String,
    var infocode: String,
    var count: String,
    var districts: List<Districts>
)
