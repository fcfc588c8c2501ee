/*
 * Navigate to screens by ARouter path or activity class. Users without a stored token are sent to
 * the login route when the target requires login.
 */
package com.lanmedex.common_base

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

const val model_login = "/login/" // 组件名
const val ActivityLogin = "/login/LoginActivity"
/**
 * Passes false, so this always navigates to the login route whether or not a token exists.
 */
fun startLogin() {
    startLogin(false, ActivityLogin)
}

fun startLogin(isNeedLogin: Boolean, clazz: String) {
    if (!isLogin() && isNeedLogin) {
        ARouter.getInstance().build(ActivityLogin).navigation()
    } else ARouter.getInstance().build(clazz).navigation()
}

fun <T> Activity.startLogin(isNeedLogin: Boolean, clazz: Class<T>) {
    if (!isLogin() && isNeedLogin) {
        ARouter.getInstance().build(ActivityLogin).navigation()
    } else startActivity(Intent(this, clazz))
}

fun <T> Fragment.startLogin(isNeedLogin: Boolean, clazz: Class<T>) {
    if (!isLogin() && isNeedLogin) {
        ARouter.getInstance().build(ActivityLogin).navigation()
    } else startActivity(Intent(requireActivity(), clazz))
}

@JvmName("startLoginFrom")
fun <T> startLogin(fragment: Fragment, isNeedLogin: Boolean, clazz: Class<T>) = fragment.startLogin(isNeedLogin, clazz)

/**
 * Returns the postcard unsent, so the caller can add extras before calling navigation().
 */
fun startClass(clazz: String): Postcard {
    return ARouter.getInstance().build(clazz)
}
