/*
 * Lists the user's saved stations, fetched with the current location, in a single-column list.
 * initCollect stores the response in result and hands that list to the adapter. Tapping
 * item_collect opens a confirmation dialog whose commit deletes the entry on the server and then
 * from the list; tapping item_distance opens a navigation dialog for that station. initRecycler
 * runs before initSkeleton because the fetch uses recycler and collectAdapter.
 */
package com.lanmedex.ce.activity.user

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.CollectAdapter
import com.lanmedex.ce.view.NaviBottomDialog
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.locate.Stations
import com.lanmedex.common_view.dialog.SuperDialog
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserCollectActivity : BaseActivity() {
    lateinit var recycler: RecyclerView
    lateinit var collectAdapter: CollectAdapter
    /**
     * The same list is passed to the adapter by setNewInstance. toItemCollect removes from it by
     * position before notifying the adapter, so the adapter's indices stay in step.
     */
    var result = mutableListOf<Stations>()
    override fun layId(): Int {
        return R.layout.activity_user_collect
    }

    override fun onViewCreate(savedInstanceState: Bundle?) {
        initRecycler()
        initSkeleton()
    }

    private fun initSkeleton() {
        // The lambda handed to initStateLayout also calls initCollect, so the layout can start a
        // reload; the direct call below does the first load.
        initStateLayout(recycler) {
            initCollect()
        }
        initCollect()
    }

    private fun initRecycler() {
        recycler = findViewById(R.id.recycler)
        // A span count of 1 gives one column, and the decoration below adds 10dp gaps, edges
        // included.
        recycler.layoutManager = GridLayoutManager(this, 1)
        collectAdapter = CollectAdapter(R.layout.rv_item_collect)
        recycler.adapter = collectAdapter
        recycler.addItemDecoration(
            GridSpacingItemDecoration(
                1, ConvertUtils.dp2px(
                    10f
                ), true
            )
        )
        collectAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.item_collect) {
                showCollect(position)
            } else if (view.id == R.id.item_distance) {
                showNavi(collectAdapter.data[position])
            }
        }
    }

    private fun showCollect(position: Int) {
        val dialog = SuperDialog(this).also {
            it.setTitle("收藏")
            it.setDescribe("确认取消收藏？")
            it.showSuper(311f)
        }
        dialog.setCommitClick {
            dialog.dismiss()
            toItemCollect(position)
        }
        dialog.setCancelClick {
            dialog.dismiss()
        }
    }

    private fun initCollect() {
        val map = mutableMapOf<String, Any?>()
        // The location is read from Constants when the request is built, so a reload sends
        // whatever was last stored there.
        map["lat"] = Constants.locationLat
        map["lon"] = Constants.locationLng
        // The request runs on Dispatchers.IO. The adapter and the state layout are updated after
        // withContext returns; on error only the empty view is set.
        launch({
            result = withContext(Dispatchers.IO) {
                HttpRequest.userService.collections(
                    map.transferBody()
                ).result()
            }
            collectAdapter.setNewInstance(result)
            stateLayout?.showContent()
        }, error = {
            collectAdapter.setEmptyView(R.layout.empty_collect)
        })
    }

    private fun showNavi(stations: Stations) {
        NaviBottomDialog(this).setStations(stations)
    }

    private fun toItemCollect(position: Int) {
        launch({
            withContext(Dispatchers.IO) {
                // The position was captured when the dialog opened. The id is read from the
                // adapter inside the IO block, and the row is removed locally only after result()
                // returns.
                val id = collectAdapter.data[position].id
                HttpRequest.userService.userCollection(id).result()
            }
            result.removeAt(position)
            collectAdapter.notifyItemRemoved(position)
        })
    }
}
