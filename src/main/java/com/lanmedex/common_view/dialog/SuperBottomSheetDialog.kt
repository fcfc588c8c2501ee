/*
 * Base bottom sheet: a subclass supplies the layout, height and view setup, and the constructor
 * inflates, sets content, expands, sizes, shows and finally calls initView. These overrides run
 * during superclass construction, before the subclass's own properties are initialized, so they
 * must not read them.
 */
package com.lanmedex.common_view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanmedex.common_view.R

abstract class SuperBottomSheetDialog(context: Context) :
    BottomSheetDialog(context, R.style.BottomSheetDialog) {

    val view: View = LayoutInflater.from(context).inflate(layResId(), null)

    abstract fun layResId(): Int

    init {

        setContentView(view)

        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        view.layoutParams.let {
            it.height = getHeight()
            view.layoutParams = it
        }
        behavior.peekHeight = getHeight()
        show()
        initView()
    }

    abstract fun initView()

    abstract fun getHeight(): Int
}
