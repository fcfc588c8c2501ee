/*
 * Hosts both tab fragments in R.id.frameLayout and switches between them by hiding and showing,
 * not replacing, so each keeps its state; the selected flag on the tab views follows the shown
 * fragment. The charge button opens a bottom sheet tagged "nearby". Lifecycle and back events
 * reach mainFragment only while it is added, which the first show call in onViewCreate ensures.
 */
package com.lanmedex.ce

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.lanmedex.ce.adapter.fragment.ChargingStationBottomSheet
import com.lanmedex.ce.fragment.MineFragment
import com.lanmedex.ce.fragment.MainFragment
import com.lanmedex.common_base.base.BaseActivity

/**
 * The main screen: the Home and Mine tabs over a bottom bar. It passes pause, resume, destroy and
 * back on to the home tab's video player.
 */
class MainActivity : BaseActivity() {
    /** A video the user is watching elsewhere; while set, the home video doesn't start by itself. */
    var lookVideo: String? = null

    /**
     * Each fragment is created once per activity instance, and show adds it to the container only
     * on its first display.
     */
    private val mainFragment = MainFragment.newInstance()
    private val mineFragment = MineFragment.newInstance()
    /**
     * Set in onViewCreate; show reads it, so show must not run before that.
     */
    private lateinit var tabs: List<View>

    override fun layId(): Int = R.layout.activity_main

    override fun onViewCreate(savedInstanceState: Bundle?) {
        val home = findViewById<View>(R.id.main_home)
        val user = findViewById<View>(R.id.main_user)
        tabs = listOf(home, user)
        home.setOnClickListener { show(mainFragment, home) }
        user.setOnClickListener { show(mineFragment, user) }
        findViewById<View>(R.id.main_charge).setOnClickListener {
            ChargingStationBottomSheet.newInstance().show(supportFragmentManager, "nearby")
        }
        // Showing Home first also adds mainFragment, so the pause, resume and back handling below
        // has a target.
        show(mainFragment, home)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A true result from hlBack consumes the press. Otherwise the callback disables
                // itself while it re-dispatches, so the press goes to the default handling
                // (finishing the activity) instead of back into this callback.
                if (!mainFragment.isAdded || !mainFragment.hlBack()) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
    }

    private fun show(fragment: Fragment, tab: View) {
        tabs.forEach { it.isSelected = it == tab }
        val transaction = supportFragmentManager.beginTransaction()
        listOf(mainFragment, mineFragment).filter { it != fragment && it.isAdded }.forEach { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.frameLayout, fragment)
        // commitNow applies the change at once, so isAdded is already true when the next tap
        // checks it; the same fragment is never added twice.
        transaction.commitNow()
    }

    override fun onPause() {
        super.onPause()
        if (mainFragment.isAdded) mainFragment.hlPause()
    }

    override fun onResume() {
        super.onResume()
        if (mainFragment.isAdded) mainFragment.hlResume()
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while mainFragment is still attached to the activity.
        if (mainFragment.isAdded) mainFragment.hlDestroy()
        super.onDestroy()
    }
}
