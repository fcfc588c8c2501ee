/*
 * Shows a screen with a back arrow and a vertical list of rv_item_recharge_gift rows driven by a
 * RechargeGiftAdapter. Nothing here gives the adapter any items, so the list shows the
 * empty_mine_gift layout registered during setup.
 */
package com.lanmedex.ce.activity.user

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.RechargeGiftAdapter
import com.lanmedex.common_base.base.BaseActivity

class MineCardActivity : BaseActivity() {
    override fun layId(): Int {
        return R.layout.activity_mine_card
    }

    lateinit var rechargeBack: ImageView
    lateinit var recycler: RecyclerView
    lateinit var adapter: RechargeGiftAdapter
    override fun onViewCreate(savedInstanceState: Bundle?) {
        rechargeBack = findViewById(R.id.recharge_back)
        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = RechargeGiftAdapter(R.layout.rv_item_recharge_gift)
        recycler.adapter = adapter
        // This layout is shown in place of rows while the adapter holds no items.
        adapter.setEmptyView(R.layout.empty_mine_gift)
        // Tapping the arrow finishes this activity and returns to the previous screen.
        rechargeBack.setOnClickListener { finish() }
    }
}
