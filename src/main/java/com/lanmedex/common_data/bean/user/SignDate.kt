/*
 * Immutable sign-entry record; all five fields are plain Strings.
 */
package com.lanmedex.common_data.bean.user

data class SignDate(
        val id: String,
        val os: String,
        val signDate: String,
        val signTime: String,
        val userId: String
)
