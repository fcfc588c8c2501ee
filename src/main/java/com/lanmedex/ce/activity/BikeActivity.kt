/*
 * Lists cars from the car list request in a single-column list that ends with one footer item. The
 * first onResume sets up the state layout and then loads the list. Each later resume reloads it.
 * Loading fetches on the IO dispatcher, wraps each car as a content entity, appends the footer,
 * replaces the adapter data and then shows the content state.
 */
package com.lanmedex.ce.activity

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.BikeAdapter
import com.lanmedex.ce.adapter.entity.BikeEntity
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_base.result
import com.lanmedex.common_data.HttpRequest
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BikeActivity : BaseActivity() {
    override fun layId(): Int = R.layout.activity_bike
    lateinit var recycler: RecyclerView
    lateinit var bikeAdapter: BikeAdapter

    override fun onViewCreate(savedInstanceState: Bundle?) {
        initRecycler()
    }

    private fun initRecycler() {
        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = GridLayoutManager(this, 1)
        bikeAdapter = BikeAdapter()
        recycler.adapter = bikeAdapter
        // The decoration's span count of 1 matches the layout manager, so the 10dp spacing is laid
        // out for a single column.
        recycler.addItemDecoration(GridSpacingItemDecoration(1, ConvertUtils.dp2px(10f), true))
    }

    /**
     * Is true only until the first onResume, so the state layout is built once.
     */
    var isInit = true
    override fun onResume() {
        super.onResume()
        if (isInit) {
            isInit = false
            initSkeleton()
        } else {
            initCar()
        }
    }

    private fun initSkeleton() {
        // The lambda gives the state layout a way to reload the list. The first load is started
        // directly afterwards.
        initStateLayout(recycler) {
            initCar()
        }
        initCar()
    }

    private fun initCar() {
        launch {
            val list = withContext(Dispatchers.IO) {
                result(HttpRequest.electorService.carList())
            }
            val carList = mutableListOf<BikeEntity>()
            list.forEachIndexed { _, item ->
                BikeEntity(BikeEntity.Content).apply {
                    this.carInfo=item
                }.also {
                    carList.add(it)
                }
            }
            // The footer is always added last, so an empty car list still yields a single footer
            // item.
            carList.add(BikeEntity(BikeEntity.Footer))
            // Replaces the whole data set, so reloading on each resume does not duplicate cars.
            bikeAdapter.setNewInstance(carList)
            stateLayout?.showContent()
        }
    }
}
