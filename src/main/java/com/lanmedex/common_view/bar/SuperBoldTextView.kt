/*
 * A text view whose paint draws every glyph with synthetic bold, set once at inflation.
 */
package com.lanmedex.common_view.bar

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class SuperBoldTextView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.isFakeBoldText = true
    }
}
