/*
 * Shows a fixed empty-state layout whose only behavior is the back text, which finishes the whole
 * host activity instead of popping this fragment; newInstance takes no arguments, so nothing needs
 * restoring.
 */
package com.lanmedex.ce.fragment.status

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseFragment

class StatusEmptyFragment : BaseFragment() {

    lateinit var back: TextView

    override fun layId(): Int = R.layout.fragment_status_empty

    companion object {
        @JvmStatic
        fun newInstance() = StatusEmptyFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        back = view.findViewById(R.id.back)
        back.setOnClickListener { activity?.finish() }
    }
}
