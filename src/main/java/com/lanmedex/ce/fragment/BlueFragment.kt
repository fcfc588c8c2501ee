/*
 * Inflates the fragment_blue layout and keeps a MAC address string and a service UUID number in
 * its companion object. Because these live in the companion, they are shared by every instance for
 * the life of the process rather than held per fragment.
 */
package com.lanmedex.ce.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lanmedex.ce.R

class BlueFragment : Fragment() {


    companion object {
        @JvmStatic
        fun newInstance() = BlueFragment()
        /**
         * Companion state, so whichever code writes it last sets the value every reader sees.
         */
        var mac_address: String = ""
        var service_uuid = 0xAF30

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blue, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


}
