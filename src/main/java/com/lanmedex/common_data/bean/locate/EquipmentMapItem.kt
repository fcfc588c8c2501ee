/*
 * Pairs an equipment number with its status, both kept as plain strings.
 */
package com.lanmedex.common_data.bean.locate

data class EquipmentMapItem(
    var number: String,
    var status: String,
)
