/*
 * Closed set of four singleton operation kinds: read, write, notify and indicate.
 */
package com.lanmedex.common_base.entity

sealed class OperateType {
    object Read : OperateType()
    object Write : OperateType()
    object Notify : OperateType()
    object Indicate : OperateType()
}
