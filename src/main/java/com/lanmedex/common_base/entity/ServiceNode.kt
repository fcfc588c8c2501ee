/*
 * Expandable tree node for a service whose children are its characteristic nodes; it starts
 * collapsed.
 */
package com.lanmedex.common_base.entity

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class ServiceNode(
    var serviceName: String,
    var serviceUUID: String,
    var characteristicList: List<BaseNode>?
) : BaseExpandNode() {


    init {
        isExpanded = false
    }

    /**
     * A cast does not copy, so child nodes are the same list instance as characteristicList.
     */
    override val childNode: MutableList<BaseNode>?
        get() = characteristicList as MutableList<BaseNode>?
}
