package com.lanmedex.common_base.util.spannable

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

object Utils {
    /**
     * Colours each phrase where it first occurs in content and makes it clickable; the spans are
     * paired with the phrases by position.
     */
    @JvmStatic
    fun setProtocolContent(
        content: String, phrases: Array<String>, color: Int, vararg spans: ClickableSpan
    ): SpannableString {
        val text = SpannableString(content)
        phrases.forEachIndexed { i, phrase ->
            val start = content.indexOf(phrase)
            if (start >= 0 && i < spans.size) {
                val end = start + phrase.length
                text.setSpan(spans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }
}
