/*
 * Holds one district record whose districts list nests child records of the same type, forming a
 * tree.
 */
package com.lanmedex.common_data.bean.locate

data class Districts(
    var citycode: Any,
    var adcode: String,
    var name: String,
    var center: String,
    var level: String,
    var districts: List<Districts>
)
