/*
 * Login-binding screen whose layout comes from layId. onViewCreate looks up the phone and code
 * inputs and the two action views, then attaches click listeners to the action views.
 */
package com.lanmedex.ce

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.lanmedex.common_base.base.BaseActivity

class BindActivity : BaseActivity() {
    override fun layId(): Int {
        return R.layout.activity_bind
    }

    lateinit var bindPhone: EditText
    lateinit var bindCode: EditText
    lateinit var bindGet: TextView
    lateinit var bind: TextView

    override fun onViewCreate(savedInstanceState: Bundle?) {
        bindPhone = findViewById(R.id.bind_phone)
        bindCode = findViewById(R.id.bind_code)
        bindGet = findViewById(R.id.bind_get)
        bind = findViewById(R.id.bind)
        // Listeners go on the lateinit fields, so every findViewById above must run first;
        // touching an unassigned field throws UninitializedPropertyAccessException.
        initClick()
    }

    private fun initClick() {
        bindGet.setOnClickListener {
        }
        bind.setOnClickListener {
        }
    }
}
