/*
 * Shows charging stations around the map camera on an AMap map, lets the user pick one and shows
 * its details in a side panel, and offers a name search and navigation. Each camera stop or
 * location fix calls loadMarker, which queries stations within the screen's height around the
 * query point; doStations appends only unseen ones to stations and adds a marker whose title ends
 * in "-index" into that list. Marker clicks and the automatic first selection parse that index to
 * drive setItemInfo, the marker icons and the info windows. clearRefresh clears markers, lists and
 * selection together so new indexes restart at 0.
 */
package com.lanmedex.ce.activity

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.blankj.utilcode.util.ConvertUtils
import com.lanmedex.ce.R
import com.lanmedex.ce.adapter.CollectAdapter
import com.lanmedex.ce.kt.getDistance
import com.lanmedex.ce.view.NaviBottomDialog
import com.lanmedex.ce.view.StationsBottomDialog
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.isLogin
import com.lanmedex.common_base.loadImage
import com.lanmedex.common_base.result
import com.lanmedex.common_base.showToast
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_base.base.BaseActivity
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.locate.Stations
import com.tbruyelle.rxpermissions3.RxPermissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocateSearchActivity : BaseActivity(), AMap.InfoWindowAdapter {

    /**
     * Lottie buttons that toggle the side panel: info is visible while the panel is collapsed,
     * infoRight while it is expanded.
     */
    lateinit var info: LottieAnimationView
    lateinit var infoRight: LottieAnimationView
    lateinit var infoLayout: RelativeLayout
    lateinit var center: LinearLayout
    lateinit var back: ImageView
    lateinit var mapView: MapView
    lateinit var search: EditText
    lateinit var refresh: ImageView
    lateinit var bike: ImageView
    lateinit var car: ImageView
    lateinit var location: ImageView
    /**
     * True while the side panel is expanded; render then shows the free/total count in each info
     * window, otherwise the station name.
     */
    var isExpand = true

    /**
     * Last device location fix, used as the search origin and by the location button; 0.0 until
     * the first fix arrives.
     */
    var locateLat = 0.0
    var locateLng = 0.0

    /**
     * Centre of the next loadMarker query, taken from the camera target after each move or from a
     * location fix.
     */
    var lat = 0.0
    var lng = 0.0

    /**
     * Station type filter sent with loadMarker: "" for both types, "0" when only bike is selected,
     * "1" when only car is selected.
     */
    var type = ""

    var stationsBottomDialog: StationsBottomDialog? = null

    lateinit var aMap: AMap
    var locationLatLng: LatLng? = null

    /**
     * While true, the next doStations result selects the marker of the first station in that
     * response; set again by clearRefresh and by picking a search result.
     */
    var isInit = true

    /**
     * Kept in step: stationIds blocks duplicate markers across queries, and a station's index in
     * stations is the number after the last "-" in its marker title.
     */
    var stations = mutableListOf<Stations>()
    var stationIds = mutableListOf<String>()

    lateinit var collectAdapter: CollectAdapter

    override fun layId(): Int {
        return R.layout.activity_locate_search
    }

    /**
     * The map SDK's privacy consent is set before initMap creates the map. initView must run
     * before initInfoView, which sets the visibility of info and infoRight, and collectAdapter
     * must exist before showBlueLocate's location listener calls setLocation on it.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreate(savedInstanceState: Bundle?) {
        MapsInitializer.updatePrivacyShow(this,true,true)
        MapsInitializer.updatePrivacyAgree(this,true)
        initView()
        initInfoView()
        initMap(savedInstanceState)
        initClick()
        initCollectAdapter()
        showBlueLocate()
        startSearch()
    }

    /**
     * With both location permissions granted, covers the map with the loading layout until
     * loadMarker calls showContent; otherwise collapses the panel, showing only the info button.
     */
    private fun startSearch() {
        val permissions = RxPermissions(this)
        if (permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && permissions.isGranted(
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            initSkeleton(mapView)
        } else {
            this.isExpand = false
            info.visibility = View.VISIBLE
            infoRight.visibility = View.GONE
            infoLayout.visibility = View.GONE
        }
    }

    /**
     * Adapter for the search result list in the bottom dialog. Tapping a row sets isInit and moves
     * the camera to the station; the camera-stop listener then loads markers there, and doStations
     * selects the first station of that query.
     */
    private fun initCollectAdapter() {
        collectAdapter = CollectAdapter(R.layout.rv_item_station_collect)

        collectAdapter.setOnItemClickListener { _, _, position ->
            isInit = true
            aMap.animateCamera(
                CameraUpdateFactory.newLatLng(
                    LatLng(
                        collectAdapter.data[position].lat.toDouble(),
                        collectAdapter.data[position].lon.toDouble()
                    )
                )
            )
            stationsBottomDialog?.dismiss()
        }

        // The distance view opens navigation for that row; any other child view toggles the row's
        // collection state, after login if needed.
        collectAdapter.setOnItemChildClickListener { _, view, position ->

            when (view.id) {
                R.id.item_distance -> {
                    stationsBottomDialog?.dismiss()
                    showNavi(collectAdapter.data[position])
                }
                else -> {
                    if (!isLogin()) {
                        startLogin()
                        return@setOnItemChildClickListener
                    }
                    toItemCollect(position)
                }
            }
        }

    }

    /**
     * Views of the side panel that setItemInfo fills for the selected station.
     */
    lateinit var item_tag: TextView
    lateinit var item_img: ImageView
    lateinit var item_name: TextView
    lateinit var item_locate: TextView
    lateinit var item_collect: TextView
    lateinit var item_free: TextView
    lateinit var item_all: TextView
    lateinit var item_distance: TextView

    private fun initInfoView() {
        item_tag = findViewById(R.id.item_tag)
        item_img = findViewById(R.id.item_img)
        item_name = findViewById(R.id.item_name)
        item_locate = findViewById(R.id.item_locate)
        item_collect = findViewById(R.id.item_collect)
        item_free = findViewById(R.id.item_free)
        item_all = findViewById(R.id.item_all)
        item_distance = findViewById(R.id.item_distance)
        info.visibility = View.GONE
        infoRight.visibility = View.VISIBLE

        // Collecting needs a logged-in user; otherwise the login screen is opened and nothing is
        // sent.
        item_collect.setOnClickListener {
            if (!isLogin()) {
                startLogin()
                return@setOnClickListener
            }
            toCollect()
        }

        // Navigation is only offered once a marker is selected; position is then the index of that
        // marker's station in stations.
        item_distance.setOnClickListener {
            // position is -1 after clearRefresh until a marker is selected again.
            if (clickMarker == null) {
                showToast("请选择站点")
                return@setOnClickListener
            }
            showNavi(stations[position])
        }
    }

    /**
     * Hands the station to a navigation bottom dialog.
     */
    private fun showNavi(stations: Stations) {
        NaviBottomDialog(this).setStations(stations)
    }

    /**
     * Searches by the typed name around the last location fix, not around the camera centre, and
     * shows the results in the bottom dialog.
     */
    private fun stationSearch() {
        val search = search.text.toString()
        val map = LinkedHashMap<String, Any>()
        map["name"] = search
        map["lat"] = locateLat
        map["lon"] = locateLng
        launch {
            val list = withContext(Dispatchers.IO) {
                HttpRequest.rechargeService.chargeListByAreaCode(transferBody(map)).result()
            }
            showBottomStation(list)
        }

    }

    /**
     * Each non-empty result builds a new bottom dialog and replaces the adapter's data with the
     * list; an empty list only shows a toast.
     */
    private fun showBottomStation(list: MutableList<Stations>) {
        if (!list.isNullOrEmpty()) {
            stationsBottomDialog = StationsBottomDialog(this)

            collectAdapter.setNewInstance(list)
            stationsBottomDialog?.setAdapter(collectAdapter)
        } else {
            showToast("暂无搜索结果")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initClick() {
        back.setOnClickListener {
            finish()
        }

        refresh.setOnClickListener {
            clearRefresh()
        }

        location.setOnClickListener {
            aMap.animateCamera(
                CameraUpdateFactory.newLatLng(
                    LatLng(
                        locateLat,
                        locateLng
                    )
                )
            )
        }

        // The bike and car filters keep at least one selected: turning off the only selected one
        // turns the other on. Example: both on, tap bike gives car only, type "1"; tap car then
        // leaves none, so bike is forced on, type "0". Each change clears and reloads all markers.
        bike.setOnClickListener {
            bike.isSelected = !bike.isSelected
            if (!bike.isSelected && !car.isSelected) {
                car.isSelected = !car.isSelected
            }
            if (bike.isSelected && car.isSelected) type = ""

            if (bike.isSelected && !car.isSelected) type = "0"
            if (!bike.isSelected && car.isSelected) type = "1"

            clearRefresh()
        }

        car.setOnClickListener {
            car.isSelected = !car.isSelected
            if (!bike.isSelected && !car.isSelected) {
                bike.isSelected = !bike.isSelected
            }
            if (bike.isSelected && car.isSelected) type = ""

            if (bike.isSelected && !car.isSelected) type = "0"
            if (!bike.isSelected && car.isSelected) type = "1"

            clearRefresh()
        }

        // Expands the panel: isExpand becomes true, showInfoWindow redraws the info window with
        // counts and the layout slides in from the right over 500 ms.
        info.setOnClickListener {
            if (clickMarker == null) {
                showToast("请选择站点")
                return@setOnClickListener
            }
            isExpand = true
            info.visibility = View.GONE
            infoRight.visibility = View.VISIBLE
            clickMarker?.showInfoWindow()
            animatorTranslateX(infoLayout, true, true)
        }

        // Collapses the panel: the info window is redrawn with the name and the layout slides out
        // to the right.
        infoRight.setOnClickListener {
            if (clickMarker == null) {
                showToast("请选择站点")
                return@setOnClickListener
            }
            isExpand = false
            info.visibility = View.VISIBLE
            infoRight.visibility = View.GONE
            clickMarker?.showInfoWindow()
            animatorTranslateX(infoLayout, false, true)
        }

        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // A null or non-empty text uses 16, only an empty field uses 12.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isEmpty()) {
                    search.textSize = 12.toFloat()
                } else {
                    search.textSize = 16.toFloat()
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        // Returning false leaves the keyboard's default handling of the action in place after the
        // search starts.
        search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    stationSearch()
                }
                return false
            }
        })
    }

    /**
     * Marker titles carry indexes into stations, so markers, both lists and the selection must be
     * reset together; after this, indexes start at 0 again. clear(true) keeps the my-location
     * layer. The loading layout then covers the centre view until loadMarker calls showContent.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun clearRefresh() {
        isInit = true
        aMap.clear(true)

        stationIds.clear()
        stations.clear()
        clickMarker = null
        preMarker = null
        position = -1
        prePosition = -1

        initSkeleton(center)
        loadMarker()
    }

    private fun initView() {
        back = findViewById(R.id.back)
        search = findViewById(R.id.search)
        refresh = findViewById(R.id.refresh)
        bike = findViewById(R.id.bike)
        car = findViewById(R.id.car)
        location = findViewById(R.id.location)
        info = findViewById(R.id.info)
        infoRight = findViewById(R.id.info_right)
        infoLayout = findViewById(R.id.infoLayout)
        center = findViewById(R.id.center)

        // Both filters start selected, matching the empty type.
        bike.isSelected = true
        car.isSelected = true
    }

    /**
     * With isRevert the view slides from its width plus 25 dp back to 0 (shown), otherwise from 0
     * out to that offset (hidden to the right). Example: 300 px wide and 25 dp = 75 px gives 375
     * px. Without isDuration it jumps at once; infoLayout is made visible first so the slide can
     * be seen.
     */
    private fun animatorTranslateX(view: View, isRevert: Boolean, isDuration: Boolean) {
        if (infoLayout.visibility != View.VISIBLE) {
            infoLayout.visibility = View.VISIBLE
        }
        var animator1: ObjectAnimator =
            ObjectAnimator.ofFloat(
                view,
                "translationX",
                0.toFloat(),
                view.width.toFloat() + ConvertUtils.dp2px(25f)
            )
        if (isRevert)
            animator1 = ObjectAnimator.ofFloat(
                view,
                "translationX",
                view.width.toFloat() + ConvertUtils.dp2px(25f),
                0f
            )
        if (isDuration) {
            animator1.duration = 500
        } else {
            animator1.duration = 0
        }
        animator1.start()
    }

    /**
     * MapView must receive onCreate with the saved state before its map is read. Zoom is limited
     * to 13..20 and starts at 18.
     */
    private fun initMap(savedInstanceState: Bundle?) {
        mapView = findViewById(R.id.mapView)
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map

        aMap.uiSettings.logoBottomMargin = -120
        aMap.uiSettings.logoLeftMargin = -120
        aMap.uiSettings.isZoomControlsEnabled = false
        //比例尺控件
        aMap.uiSettings.isScaleControlsEnabled = false
        aMap.setMinZoomLevel(13F)
        aMap.setMaxZoomLevel(20F)
        aMap.moveCamera(
            CameraUpdateFactory.zoomTo(18F)
        )

        // Info windows are drawn by getInfoWindow and getInfoContents below.
        aMap.setInfoWindowAdapter(this)

        aMap.addOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(p0: CameraPosition?) {}

            // Every finished pan or zoom reloads stations around the new camera target; already
            // known stations are skipped in doStations.
            override fun onCameraChangeFinish(p0: CameraPosition?) {
                lat = p0?.target?.latitude!!
                lng = p0.target.longitude
                loadMarker()
            }
        })

        // Only markers with a title are stations. Clicking the selected marker again changes
        // nothing; another marker becomes clickMarker and the old one preMarker, so setItemInfo
        // can swap both icons. Returning false leaves the map's default click handling in place.
        aMap.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(p0: Marker): Boolean {
                if (p0.title == null) {
                    return false
                }
                if (p0 == clickMarker) {
                    return false
                }
                if (p0 != clickMarker) {
                    preMarker = clickMarker
                    clickMarker = p0
                }
                // Example: title "A-2" gives position 2, the third entry in stations.
                position = p0.title.split("-")[1].toInt()
                if (preMarker != null) prePosition = preMarker!!.title.split("-")[1].toInt()

                setItemInfo()
                return false
            }
        })
    }

    /**
     * Fills the panel for stations[position] and highlights clickMarker; needs position set and,
     * when preMarker is set, prePosition.
     */
    @SuppressLint("SetTextI18n")
    private fun setItemInfo() {
        loadImage(item_img, R.drawable.hl_station)

        item_name.text = stations[position].name
        item_locate.text = stations[position].address
        item_free.text = "空闲" + stations[position].usableCount.toString()
        item_all.text = "共" + stations[position].sumCount

        // The tag shows only for index 0, the first station added since the last clearRefresh.
        item_tag.visibility = if (position == 0) View.VISIBLE else View.GONE

        if (stations[position].collectionFlg == true) {
            item_collect.text = "已收藏"
            item_collect.isSelected = true
        } else {
            item_collect.text = "未收藏"
            item_collect.isSelected = false
        }

        // Without a location fix (none yet, or no permission) the distance stays unset.
        locationLatLng?.let {
            item_distance.text =
                getDistance(
                    it,
                    LatLng(
                        stations[position].lat.toDouble(),
                        stations[position].lon.toDouble()
                    )
                )
        }

        // showInfoWindow redraws the info window through render, so its text follows isExpand.
        clickMarker?.showInfoWindow()
        clickMarker?.setToTop()

        // The selected marker gets its clicked icon, and the previous one returns to its normal
        // icon.
        clickMarker?.setIcon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    this.resources,
                    getMarkerResId(stations[position], true)
                )
            )
        )
        preMarker?.setIcon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    this.resources,
                    getMarkerResId(stations[prePosition], false)
                )
            )
        )
    }

    /**
     * 显示定位蓝点
     */
    private fun showBlueLocate() {
        // The accuracy circle is hidden by making its stroke and fill fully transparent.
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(1)

        //设置不显示定位小蓝点精度圆圈
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        aMap.setMyLocationStyle(myLocationStyle)

        //设置不显示 MyLocationButton
        aMap.uiSettings.isMyLocationButtonEnabled = false
        //开启定位
        aMap.isMyLocationEnabled = true

        // Each fix is stored in Constants and locally, gives the adapter its origin for distances
        // and moves the query centre to the fix before reloading markers.
        aMap.setOnMyLocationChangeListener { location ->
            Constants.locationLat = location.latitude
            Constants.locationLng = location.longitude

            locateLat = location.latitude
            locateLng = location.longitude

            locationLatLng = LatLng(locateLat, locateLng)
            collectAdapter.setLocation(locationLatLng!!)

            lat = location.latitude
            lng = location.longitude

            loadMarker()
        }
    }

    /**
     * Covers the given view with the loading layout and passes loadMarker as its callback.
     */
    private fun initSkeleton(view: View) {
        initStateLayout(view, com.lanmedex.common_base.R.layout._loading_layout_loading) {
            loadMarker()
        }
    }

    /**
     * MapView needs the activity's lifecycle events forwarded to it: resume, pause, destroy and
     * state saving.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Screen height in pixels, used to size the query radius.
     */
    private fun getHeight(): Int {
        val metrics = resources.displayMetrics
        return metrics.heightPixels
    }

    /**
     * Radius is ground distance per pixel at the current zoom times screen height, the map span
     * covered by the screen's height. Example: 0.5 per pixel at 2000 px gives 1000. The loading
     * layout is hidden once the result has been added.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadMarker() {
        val map = LinkedHashMap<String, Any>()
        map["lat"] = lat
        map["lon"] = lng
        map["type"] = type
        map["radius"] = aMap.scalePerPixel * getHeight()

        launch {
            val list = withContext(Dispatchers.IO) {
                HttpRequest.rechargeService.chargeList(transferBody(map)).result()
            }
            doStations(list)
            stateLayout?.showContent()
        }

    }

    /**
     * Adds markers only for stations whose id is new, so repeated queries over the same area keep
     * one marker each. While isInit is set, looks through the markers on screen for the one whose
     * object is the id of the response's first station and selects it, clearing isInit.
     */
    @SuppressLint("SetTextI18n")
    private fun doStations(list: MutableList<Stations>) {
        list.forEach {
            if (stationIds.contains(it.id)) {
                return@forEach
            }
            stationIds.add(it.id)
            stations.add(it)
            addMarker(it)
        }

        if (isInit) {
            aMap.mapScreenMarkers.forEach {
                // Markers from addMarker always have the station id as object, so one without it
                // is not a station marker; if it is the only marker on screen, the panel is
                // collapsed at once and the whole method returns.
                if (it.getObject() == null || it.getObject().toString().isEmpty()) {
                    if (aMap.mapScreenMarkers.size == 1) {
                        isExpand = false
                        info.visibility = View.VISIBLE
                        infoRight.visibility = View.GONE

                        animatorTranslateX(infoLayout, false, false)
                        return
                    }
                    return@forEach
                }
                // The match may also be an older marker, since the first station may have been
                // added by an earlier query.
                if (it.getObject() == list[0].id) {
                    isInit = false
                    if (clickMarker != null && clickMarker != it) {
                        preMarker = clickMarker
                    }
                    if (preMarker != null) prePosition = preMarker!!.title.split("-")[1].toInt()
                    clickMarker = it
                    position = clickMarker!!.title.split("-")[1].toInt()

                    setItemInfo()
                }
            }
        }
    }

    /**
     * The station is already appended to stations, so indexOf gives its index for the title.
     * Example: name "A" at index 2 with 3 of 10 free gives title "A-2" and snippet "3/10".
     */
    private fun addMarker(item: Stations) {
        val markerOptions = MarkerOptions()
        markerOptions.position(LatLng(item.lat.toDouble(), item.lon.toDouble()))
        markerOptions.title("${item.name}-${stations.indexOf(item)}")
            .snippet("${item.usableCount}/${item.sumCount}")
        markerOptions.draggable(true)
        markerOptions.setInfoWindowOffset(0, -ConvertUtils.dp2px(3f))
        markerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    resources, getMarkerResId(item, false)
                )
            )
        )

        // The station id is stored on the marker so doStations can find it again.
        val marker = aMap.addMarker(markerOptions)
        marker.setObject(item.id)
    }

    /**
     * Current and previous selection: markers and their indexes into stations, -1 when none.
     */
    var clickMarker: Marker? = null
    var preMarker: Marker? = null
    var position = -1
    var prePosition = -1

    /**
     * Picks one of 16 icons from four choices: collected or not, offCount above 0 or not, type "0"
     * (bike images) or any other value (car images), clicked or not.
     */
    private fun getMarkerResId(item: Stations, isClick: Boolean): Int {

        if (item.collectionFlg == true) {
            if (item.offCount!! > 0) {
                return if (item.type == "0") {
                    if (isClick) {
                        R.drawable.hl_bike_marker_unsc
                    } else {
                        R.drawable.hl_bike_marker_unc
                    }

                } else {
                    if (isClick) {
                        R.drawable.hl_car_marker_unsc
                    } else {
                        R.drawable.hl_car_marker_unc
                    }
                }
            } else {
                return if (item.type == "0") {
                    if (isClick) {
                        R.drawable.hl_bike_marker_linesc
                    } else {
                        R.drawable.hl_bike_marker_linec
                    }

                } else {
                    if (isClick) {
                        R.drawable.hl_car_marker_linesc
                    } else {
                        R.drawable.hl_car_marker_linec
                    }
                }
            }

        } else {
            return if (item.offCount!! > 0) {
                if (item.type == "0") {
                    if (isClick) {
                        R.drawable.hl_bike_marker_uns
                    } else {
                        R.drawable.hl_bike_marker_un
                    }

                } else {
                    if (isClick) {
                        R.drawable.hl_car_marker_uns
                    } else {
                        R.drawable.hl_car_marker_un
                    }
                }
            } else {
                if (item.type == "0") {
                    if (isClick) {
                        R.drawable.hl_bike_marker_lines
                    } else {
                        R.drawable.hl_bike_marker_line
                    }
                } else {
                    if (isClick) {
                        R.drawable.hl_car_marker_lines
                    } else {
                        R.drawable.hl_car_marker_line
                    }

                }
            }
        }
    }

    /**
     * Both adapter callbacks inflate the same layout and fill it through render.
     */
    override fun getInfoWindow(marker: Marker): View {
        val view = layoutInflater.inflate(R.layout.custom_info_window, null)
        render(marker, view)
        return view
    }

    override fun getInfoContents(marker: Marker): View {
        val view = layoutInflater.inflate(R.layout.custom_info_window, null)
        render(marker, view)
        return view
    }

    /**
     * Reads the name and index back from the title's "name-index" form and the counts from the
     * snippet.
     */
    private fun render(marker: Marker, view: View) {
        if (marker.title == null || marker.title.isEmpty()) {
            return
        }

        val title = marker.title.split("-")[0]
        val snippet = marker.snippet
        val position = marker.title.split("-")[1].toInt()

        val title_txt = view.findViewById<TextView>(R.id.title)
        // The text is grey when offCount is above 0 and green otherwise.
        if (stations[position].offCount!! > 0) {
            title_txt.setTextColor(Color.parseColor("#495057"))
        } else {
            title_txt.setTextColor(Color.parseColor("#40C057"))
        }
        title_txt.textSize = 14f

        if (isExpand) {
            title_txt.text = snippet
        } else {
            title_txt.text = title
        }

    }

    /**
     * The same request serves collecting and uncollecting; the row's flag is flipped only after it
     * returns, and the whole list is then redrawn.
     */
    private fun toItemCollect(position: Int) {
        launch {
            withContext(Dispatchers.IO) {
                HttpRequest.userService.userCollection(collectAdapter.data[position].id).result()
            }
            collectAdapter.data[position].collectionFlg =
                !collectAdapter.data[position].collectionFlg
            collectAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Toggles collection for the selected station: after the request returns, it flips the flag,
     * the panel text and the marker icon together.
     */
    @SuppressLint("SetTextI18n")
    private fun toCollect() {
        launch {
            withContext(Dispatchers.IO) {
                HttpRequest.userService.userCollection(stations[position].id).result()
            }
            if (stations[position].collectionFlg == true) {
                stations[position].collectionFlg = false
                item_collect.text = "未收藏"
                item_collect.isSelected = false
            } else {
                stations[position].collectionFlg = true
                item_collect.text = "已收藏"
                item_collect.isSelected = true
            }
            clickMarker?.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        getMarkerResId(stations[position], true)
                    )
                )
            )
        }
    }

    /**
     * Stops the panel buttons' Lottie animations once the window goes away.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        info.cancelAnimation()
        infoRight.cancelAnimation()
    }
}
