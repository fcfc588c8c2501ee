/*
 * Resolve colour resources to ARGB ints from an activity, fragment or context, and look up colour
 * ids by name.
 */
package com.lanmedex.common_base

import android.app.Activity
import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Activity.transColor(@ColorRes resId: Int) = ContextCompat.getColor(this, resId)
fun Fragment.transColor(@ColorRes resId: Int) = ContextCompat.getColor(requireActivity(), resId)
fun Context.transColor(@ColorRes resId: Int) = ContextCompat.getColor(this, resId)
/**
 * Returns 0 when the package has no colour named resName.
 */
fun getColorResId(context: Context, resName: String): Int {
    return context.resources.getIdentifier(resName, "color", context.packageName)
}
