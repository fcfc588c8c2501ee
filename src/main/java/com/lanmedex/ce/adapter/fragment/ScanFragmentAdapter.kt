/*
 * Backs a ViewPager2 with caller-built fragment instances kept in insertion order. Each position
 * returns the stored fragment, and the number of pages follows the list size.
 */
package com.lanmedex.ce.adapter.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ScanFragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    var fragments: MutableList<Fragment> = ArrayList()
    fun addFragment(frameFragment: Fragment) {
        fragments.add(frameFragment)
        // Without this signal, the pager would keep its old count and not show the fragment just
        // added.
        this.notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }


    override fun getItemCount(): Int {
        return fragments.size
    }

}
