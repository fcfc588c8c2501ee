package com.lanmedex.common_base.entity

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * One characteristic of a GATT service: its index, UUIDs, readable properties ("Read, Write...")
 * and the raw properties mask.
 */
class CharacteristicNode(
    var characteristicName: String,
    var serviceUUID: String,
    var characteristicUUID: String,
    var characteristicProperties: String,
    var properties: Int
) : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
