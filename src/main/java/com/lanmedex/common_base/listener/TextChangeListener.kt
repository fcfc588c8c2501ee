package com.lanmedex.common_base.listener

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Once a character is typed into thisEt, focus moves on to nextEt (the pair of TextKeyListener,
 * which moves back on delete).
 */
class TextChangeListener(private val thisEt: EditText, private val nextEt: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (!s.isNullOrEmpty()) {
            thisEt.clearFocus()
            nextEt.requestFocus()
        }
    }
}
