/*
 * Describes a resource by id, path, URL and types, and implements Serializable for Java
 * serialization.
 */
package com.lanmedex.common_data.bean.locate

import java.io.Serializable

data class SysResource(
    var createTime: String,
    var id: String,
    var ossType: String,
    var path: String,
    var type: String,
    var url: String,
):Serializable
