/*
 * Bottom sheet with a fixed height of 370 dp that holds a RecyclerView laid out as a vertical
 * linear list; the caller supplies the CollectAdapter that fills it.
 */
package com.lanmedex.ce.view

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.CollectAdapter
import com.lanmedex.common_view.dialog.SuperBottomSheetDialog

class StationsBottomDialog(context: Context) : SuperBottomSheetDialog(context) {

    lateinit var recycler: RecyclerView

    override fun layResId() = R.layout.dialog_bottom_sheet_station

    override fun getHeight() = ConvertUtils.dp2px(370f)

    override fun initView() {
        recycler = view.findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
    }

    /**
     * recycler is lateinit and assigned in initView, so calling this before initView has run
     * throws UninitializedPropertyAccessException.
     */
    fun setAdapter(collectAdapter: CollectAdapter) {
        recycler.adapter = collectAdapter
    }
}
