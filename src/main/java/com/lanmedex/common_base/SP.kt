/*
 * Read the stored token; an empty or absent token means logged out.
 */
package com.lanmedex.common_base

import com.blankj.utilcode.util.SPUtils

fun token(): String {
    return SPUtils.getInstance().getString("token")
}

fun isLogin(): Boolean {
    return token().isNotEmpty()
}
