/*
 * Moves focus from one EditText back to a previous one when the delete key goes down, and empties
 * the previous field if it holds text.
 */
package com.lanmedex.common_base.listener

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class TextKeyListener(private val thisEt: EditText, private val preEt: EditText) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // 按下删除键
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            // 焦点切换
            thisEt.clearFocus()
            preEt.requestFocus()
            // 清空前一个输入框
            if (preEt.text.toString().isNotEmpty()) {
                preEt.setText("")
            }
        }
        // Returning false leaves the key event unconsumed, so default handling still runs.
        return false
    }
}
