/*
 * Pairs a token with a UserEntity; both fields are mutable vars.
 */
package com.lanmedex.common_data.bean.login

data class UserLogin(
    var token: String,
    var userEntity: UserEntity
)
