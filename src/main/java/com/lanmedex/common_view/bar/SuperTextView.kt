/*
 * Sets a TextView's text as a span string in which every match of a given substring gets one
 * foreground colour.
 */
package com.lanmedex.common_view.bar

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that can colour a part of its text.
 */
class SuperTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Shows text with every occurrence of specified drawn in color.
     */
    fun setSpecifiedTextsColor(text: String, specified: String, color: Int) {
        val spannable = SpannableString(text)
        // An empty substring is skipped: indexOf would find it at the same index each time, so the
        // loop would never move on.
        if (specified.isNotEmpty()) {
            var start = text.indexOf(specified)
            while (start >= 0) {
                spannable.setSpan(ForegroundColorSpan(color), start, start + specified.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Searching on from the end of the match keeps matches from overlapping, e.g. "aa"
                // in "aaaa" colours 0-2 and 2-4.
                start = text.indexOf(specified, start + specified.length)
            }
        }
        setText(spannable)
    }
}
