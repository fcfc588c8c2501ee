/*
 * Builds the same back-arrow-and-list screen as the card activity, reusing RechargeGiftAdapter and
 * its row layout. No items are loaded here, so the list shows the empty_mine_market layout.
 */
package com.lanmedex.ce.activity.user

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.RechargeGiftAdapter
import com.lanmedex.common_base.base.BaseActivity

class MineMarketActivity : BaseActivity() {
    lateinit var rechargeBack: ImageView
    lateinit var recycler: RecyclerView
    lateinit var adapter: RechargeGiftAdapter
    override fun layId(): Int {
        return R.layout.activity_mine_market
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        rechargeBack = findViewById(R.id.recharge_back)
        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = RechargeGiftAdapter(R.layout.rv_item_recharge_gift)
        recycler.adapter = adapter
        // This empty layout is the only part of the setup that differs from the card screen.
        adapter.setEmptyView(R.layout.empty_mine_market)
        // The back arrow simply finishes the activity.
        rechargeBack.setOnClickListener { finish() }
    }
}
