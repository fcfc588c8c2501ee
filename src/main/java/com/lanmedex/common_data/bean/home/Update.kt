/*
 * Carries a Boolean must flag and three non-null String update fields.
 */
package com.lanmedex.common_data.bean.home

data class Update(
    var must: Boolean,
    var version: String,
    var description: String,
    var download_link: String
)
