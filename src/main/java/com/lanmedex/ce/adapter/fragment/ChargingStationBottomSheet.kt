/*
 * Shows nearby charging stations in a bottom-sheet dialog and sends the user on to a charging
 * screen, either for a chosen station or for a scanned QR code. onCreateView inflates the layout
 * and registers the scanner launcher. onViewCreated then wires the list and buttons, starts the
 * station request and configures the sheet behaviour. After that, the behaviour's state callback
 * drives the screen: expanding switches to the selectable full list and collapsing returns to a
 * single recommended station. currentState decides the title, icon, panels and buttons through
 * updateUIState and updateButtonState, while displayMode decides what the adapter shows through
 * updateStationDisplay. startCharging and skipPage classify a code by length, slashes and markers
 * to pick the target activity.
 */
package com.lanmedex.ce.adapter.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.NetworkUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanmedex.ce.R
import com.lanmedex.ce.activity.ScanActivity
import com.lanmedex.ce.activity.ScanCarActivity
import com.lanmedex.ce.activity.ScanNewStationActivity
import com.lanmedex.ce.activity.ScanStationActivity
import com.lanmedex.ce.activity.code.CodeScanWxActivity
import com.lanmedex.ce.adapter.ChargingStationAdapter
import com.lanmedex.ce.wxapi.Constants
import com.lanmedex.common_base.isLogin
import com.lanmedex.common_base.result
import com.lanmedex.common_base.startLogin
import com.lanmedex.common_base.transferBody
import com.lanmedex.common_data.HttpRequest
import com.lanmedex.common_data.bean.locate.Stations
import com.lanmedex.common_view.dialog.SuperDialog
import com.king.mlkit.vision.camera.CameraScan
import com.tbruyelle.rxpermissions3.RxPermissions

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Every field that touches views assumes onCreateView has already run; the station data itself
 * lives in allStations and the selection fields, not in the adapter.
 */
class ChargingStationBottomSheet : BottomSheetDialogFragment() {

    /**
     * Bound by initViews from onCreateView; reading any of these lateinit views earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerViewStations: RecyclerView
    private lateinit var tvTitle: TextView
    private lateinit var ivMapIcon: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var layoutNoStation: LinearLayout
    private lateinit var layoutStations: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var btnStartCharging: Button
    private lateinit var btnScanCharging: Button
    /**
     * Stays null until setupBottomSheetBehavior runs, and also if the fragment has no dialog;
     * every use goes through ?. so those calls then do nothing.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    /**
     * Assigned in onCreateView; scanQrCode and showScan launch it, and its callback hands
     * RESULT_OK data to processQRCodeResult.
     */
    private lateinit var qrCodeLauncher: ActivityResultLauncher<Intent>

    /**
     * One adapter instance serves both display modes; updateStationDisplay switches its mode and
     * list instead of replacing it.
     */
    private val stationAdapter = ChargingStationAdapter()

    // Paging state
    private var currentPage = 1
    /**
     * Set at the start of loadStations and cleared on every exit path, including through
     * updateUIState for the recommendation state; while true, the scroll listener does not call
     * loadMoreStations.
     */
    private var isLoading = false
    /**
     * Reset each time the sheet reaches STATE_EXPANDED, so the end-of-list toast can appear once
     * per expansion.
     */
    private var hasShownAllDataMessage = false

    /**
     * Chooses the adapter content: a one-item list or all of allStations with selection; it is
     * changed together with currentState in the state callback and in
     * collapseToRecommendationWithSelectedStation.
     */
    private var displayMode = DisplayMode.RECOMMENDATION
    /**
     * The station the start button uses in STATION_LIST; updateStationDisplay sets it to the first
     * station or null, and a full-list tap sets it to the tapped station.
     */
    private var selectedStation: Stations? = null
    /**
     * Assigned only by a full-list tap and never cleared here, so the choice survives later expand
     * and collapse cycles and takes precedence over allStations.first() in both the recommendation
     * display and the start button.
     */
    private var userSelectedRecommendation: Stations? = null // station the user picked from the full list

    /**
     * Controls the title, map icon, background, which panel is visible and the start button;
     * updateUIState is the place that applies it.
     */
    enum class BottomSheetState {
        RECOMMENDATION,     // recommended station (collapsed)
        NO_STATION,         // no charging station available
        STATION_LIST        // station list (expanded)
    }

    /**
     * Independent of BottomSheetState but normally set alongside it; it only affects adapter
     * content, padding and whether scrolling can trigger loadMoreStations.
     */
    enum class DisplayMode {
        RECOMMENDATION,     // shows the user's chosen station or the first one
        FULL_LIST          // shows all stations, scrollable and selectable
    }

    /**
     * Read by the start button and updateButtonState; updateUIState overwrites it, so assigning it
     * before calling updateUIState has the same result.
     */
    private var currentState = BottomSheetState.RECOMMENDATION
    /**
     * The full result of the last successful request, holding the same objects the request
     * returned; it is cleared on empty or failed loads, and every display path checks it for
     * emptiness before calling first().
     */
    private val allStations = mutableListOf<Stations>()

    companion object {
        const val REQUEST_CODE_QRCODE = 16

        fun newInstance(): ChargingStationBottomSheet {
            return ChargingStationBottomSheet()
        }
    }

    /**
     * Inflates the sheet, binds the views and registers the scan-result callback before returning
     * the root view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_charging_station, container, false)
        // Must run before any code that reads the lateinit view fields, including onViewCreated's
        // setup calls.
        initViews(view)
        // Receives the scan result
        qrCodeLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Any other result code, such as the user backing out of the scanner, is ignored
                // without a message.
                processQRCodeResult(result.data)
            }
        }
        
        // Transparent dialog background
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(android.graphics.Color.TRANSPARENT)
        )
        
        return view
    }

    /**
     * Looks up each view by id in the inflated layout; a missing id would make findViewById return
     * null and fail on assignment to these non-null fields.
     */
    private fun initViews(view: View) {
        recyclerViewStations = view.findViewById(R.id.recyclerView_Stations)
        tvTitle = view.findViewById(R.id.tv_Title)
        ivMapIcon = view.findViewById(R.id.iv_MapIcon)
        ivClose = view.findViewById(R.id.iv_Close)
        layoutNoStation = view.findViewById(R.id.layout_NoStation)
        layoutStations = view.findViewById(R.id.layout_Stations)
        progressBar = view.findViewById(R.id.progressBar_Stations)
        btnStartCharging = view.findViewById(R.id.btn_StartCharging)
        btnScanCharging = view.findViewById(R.id.btn_ScanCharging)
    }

    /**
     * Wires the list and buttons before loading, so a synchronous early return in loadStations
     * already finds listeners and button state in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupButtons()
        loadStations()

        // The sheet behaviour is configured after loading has started; network results arrive
        // later on the main thread and find the behaviour already set.
        setupBottomSheetBehavior()
    }

    /**
     * Installs the scroll listener that drives the end-of-list message and the tap handler that
     * moves between the two display modes.
     */
    private fun setupRecyclerView() {
        recyclerViewStations.adapter = stationAdapter
        recyclerViewStations.layoutManager = LinearLayoutManager(requireContext())

        // Scroll listener for paging near the end of the list
        recyclerViewStations.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Called for every scroll step, and for layout passes, so the guards here keep the
            // work cheap.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Paging only in the full list
                if (displayMode != DisplayMode.FULL_LIST) return

                // Safe only because the layout manager is set to a LinearLayoutManager just above;
                // any other manager would make this cast throw.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount

                // With 10 items, reaching last visible position 7 (10 − 3) triggers the call; with
                // 3 or fewer items the condition holds at any position.
                if (!isLoading && lastVisibleItemPosition >= totalItemCount - 3) {
                    loadMoreStations()
                }
            }
        })

        // A tap on the single recommended card opens the full list, and a tap in the full list
        // commits that station and collapses the sheet.
        stationAdapter.onStationSelected = { station ->
            when (displayMode) {
                DisplayMode.RECOMMENDATION -> {
                    // Tapping the recommendation expands the sheet to the full list
                    expandToShowMoreStations()
                }
                DisplayMode.FULL_LIST -> {
                    // Tapping in the full list selects the station and collapses
                    userSelectedRecommendation = station
                    selectedStation = station
                    collapseToRecommendationWithSelectedStation()
                }
            }
        }
    }

    /**
     * The start button's action depends on currentState at click time, not on the sheet's current
     * drag position.
     */
    private fun setupButtons() {
        btnStartCharging.setOnClickListener {
            when (currentState) {
                BottomSheetState.RECOMMENDATION -> {
                    // Use the user's chosen station or the first one
                    if (allStations.isNotEmpty()) {
                        // Example: with no earlier full-list tap, this starts the first station
                        // returned by the request; after tapping a station in the list, it starts
                        // that station.
                        val stationToUse = userSelectedRecommendation ?: allStations.first()
                        startCharging(stationToUse)
                    }
                }
                // selectedStation may be null here when the first station was not preselected; the
                // click then does nothing, and updateButtonState has already disabled the button.
                BottomSheetState.STATION_LIST -> {
                    // Only start when a station is selected
                    selectedStation?.let { startCharging(it) }
                }
                BottomSheetState.NO_STATION -> {
                    // Button is hidden in this state
                }
            }
        }

        ivClose.setOnClickListener {
            dismiss()
        }

        btnScanCharging.setOnClickListener {
            scanQrCode()
        }

        // Applies the initial button look for the starting RECOMMENDATION state before any data
        // has arrived.
        updateButtonState()
        // Scan button is always visible
        btnScanCharging.visibility = View.VISIBLE
    }

    /**
     * Must run after the dialog exists, because it reads the framework's design_bottom_sheet
     * container from the dialog.
     */
    private fun setupBottomSheetBehavior() {
        bottomSheetBehavior = dialog?.let {
            // The !! throws if the dialog has no view with that id; that view is the container in
            // which BottomSheetDialog hosts the content.
            BottomSheetBehavior.from(it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!)
        }

        // Transparent outer container
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(
            android.graphics.Color.TRANSPARENT
        )

        val displayMetrics = requireContext().resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels

        // Example: on a 2000 px screen, the peek height is 960 px and expandHeight is 1400 px.
        val defaultHeight = (screenHeight * 0.48).toInt()  // collapsed height (48%)
        val expandHeight = (screenHeight * 0.7).toInt()   // expanded height (70%)

        bottomSheetBehavior?.apply {
            peekHeight = defaultHeight
            // Gives the offset from the top for the expanded height computed above, 2000 − 1400 =
            // 600 px in the example.
            expandedOffset = screenHeight - expandHeight
            state = BottomSheetBehavior.STATE_COLLAPSED
            isFitToContents = true
            isHideable = false
        }

        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // State changes of the sheet, whether from dragging or from code setting
            // behaviour.state, are the main switch between list and recommendation; with no
            // stations, both branches leave the NO_STATION screen untouched.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Expanded: show every station, scrollable
                        if (allStations.isNotEmpty()) {
                            // updateUIState refreshes the buttons before updateStationDisplay has
                            // chosen selectedStation, which is why updateButtonState is called
                            // again at the end.
                            updateUIState(BottomSheetState.STATION_LIST, true)
                            displayMode = DisplayMode.FULL_LIST
                            updateStationDisplay()
                            // Re-arms the end-of-list toast for this expansion.
                            hasShownAllDataMessage = false
                            updateButtonState()
                        }
                    }
                    // This branch also runs after collapseToRecommendationWithSelectedStation sets
                    // STATE_COLLAPSED; it repeats the same updates, so the result does not change.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Collapsed: show the recommended station
                        if (allStations.isNotEmpty()) {
                            updateUIState(BottomSheetState.RECOMMENDATION, false)
                            displayMode = DisplayMode.RECOMMENDATION
                            updateStationDisplay()
                            updateButtonState()
                        }
                    }
                }
            }

            // Runs on every drag frame with offsets from 0 (collapsed) to 1 (expanded), tying the
            // icon fade and title swap to the finger position.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                animateUITransition(slideOffset)
            }
        })
    }

    /**
     * Fetches stations around the stored coordinates. Missing location and no connectivity end
     * synchronously on the NO_STATION screen; otherwise a coroutine requests the list and ends on
     * RECOMMENDATION or NO_STATION.
     */
    private fun loadStations() {
        isLoading = true
        progressBar.visibility = View.VISIBLE

        val lat: Double = Constants.locationLat
        val lng: Double = Constants.locationLng

        // A coordinate of exactly 0.0 in either field is treated as having no location, and the
        // request is never sent.
        if (lat == 0.0 || lng == 0.0) {
            // No location available
            currentState = BottomSheetState.NO_STATION
            updateUIState(currentState, false)

            (layoutNoStation.getChildAt(0) as? TextView)?.text = "定位失败，请检查定位权限"
            isLoading = false
            progressBar.visibility = View.GONE
            return
        }

        Log.d("ChargingStationBottomSheet", "使用真实定位: 纬度=$lat, 经度=$lng")

        // Checked before the request so that an offline device shows the network message
        // immediately.
        if (!NetworkUtils.isConnected()) {
            currentState = BottomSheetState.NO_STATION
            updateUIState(currentState, false)

            (layoutNoStation.getChildAt(0) as? TextView)?.text = "网络连接失败，请检查网络设置"
            isLoading = false
            progressBar.visibility = View.GONE
            return
        }

        // The keys "lat" and "lon" are what this request sends; transferBody turns the map into
        // the request body.
        val params = mutableMapOf<String, Any>().apply {
            put("lat", lat)
            put("lon", lng)
        }

        // lifecycleScope belongs to the fragment, so closing the sheet cancels this request, and
        // the catch block below rethrows that cancellation.
        lifecycleScope.launch {
            try {
                // Network request on the IO dispatcher
                val stations = withContext(Dispatchers.IO) {
                    HttpRequest.rechargeService.chargeListByDistance(params.transferBody()).result()
                }

                // A null list and an empty list both lead to NO_STATION; in that case the
                // no-station text is left as the layout defines it or as an earlier failure set
                // it.
                if (!stations.isNullOrEmpty()) {
                    allStations.clear()
                    allStations.addAll(stations)

                    // Rewrites each station's distance in place; a value already formatted, such
                    // as "850m", fails toInt and stays unchanged, so formatting again does no
                    // harm.
                    allStations.forEach { station ->
                        station.distance = formatDistance(station.distance)
                    }

                    stations.forEach { station ->
                        val usableCount = station.usableCount ?: 0
                        // Non-numeric or missing counts are logged as 0 instead of throwing.
                        val totalCount = station.sumCount.toIntOrNull() ?: 0
                        val chargingCount = station.chargingCount.toIntOrNull() ?: 0
                        val offlineCount = station.offCount ?: 0

                        Log.d("StationInfo", "  站点: ${station.name}")
                        Log.d("StationInfo", "  地址: ${station.address}")
                        Log.d("StationInfo", "  距离: ${station.distance}")
                        Log.d(
                            "StationInfo",
                            "  空闲: $usableCount | 共: $totalCount | 充电中: $chargingCount | 离线: $offlineCount"
                        )

                        val equipmentCount = station.equipmentList?.size ?: 0
                        Log.d("StationInfo", "  设备数量: $equipmentCount")

                        station.equipmentList?.forEachIndexed { index, equipment ->
                            Log.d(
                                "StationInfo",
                                "    设备${index + 1}:code=${equipment.code}, 状态=${equipment.status}"
                            )
                        }
                    }

                    // Success always starts in the collapsed recommendation view with the first
                    // station, or the user's earlier pick if it is set.
                    currentState = BottomSheetState.RECOMMENDATION
                    displayMode = DisplayMode.RECOMMENDATION
                    updateUIState(currentState, false)
                    updateStationDisplay()
                } else {
                    // allStations is cleared so that later expand or collapse callbacks see an
                    // empty list and keep the NO_STATION screen.
                    allStations.clear()
                    currentState = BottomSheetState.NO_STATION
                    updateUIState(currentState, false)
                    isLoading = false
                    progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                // A sheet closed while loading cancels the request: that is no failure to show.
                if (e is CancellationException) throw e
                // The message is chosen in order: still offline, then a message containing
                // "timeout" ignoring case, then the generic failure text.
                Log.e("ChargingStationBottomSheet", "加载站点数据失败", e)

                allStations.clear()
                currentState = BottomSheetState.NO_STATION
                updateUIState(currentState, false)

                // Message depends on the kind of failure
                (layoutNoStation.getChildAt(0) as? TextView)?.text = when {
                    // Connectivity is checked again at failure time, so a connection lost during
                    // the request gets the network message rather than the generic one.
                    !NetworkUtils.isConnected() -> "网络连接失败，请检查网络设置"
                    e.message?.contains("timeout", true) == true -> "请求超时，请稍后重试"
                    else -> "数据加载失败，请稍后重试"
                }
                isLoading = false
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Turns a meter count into display text: "850" becomes "850m", "1234" becomes "1.2km" and
     * "2000" becomes "2.0" and then, after removeSuffix, "2km"; text that is not an integer comes
     * back unchanged.
     */
    private fun formatDistance(distance: String): String {
        return try {
            // Distance is given in meters
            val distanceValue = distance.toInt()

            when {
                distanceValue < 1000 -> {
                    "${distanceValue}m"
                }
                else -> {
                    // One decimal in km, trailing ".0" dropped
                    String.format("%.1f", distanceValue / 1000.0).removeSuffix(".0") + "km"
                }
            }
        } catch (_: NumberFormatException) {
            distance
        }
    }

    /**
     * Only acts from the collapsed state; the resulting STATE_EXPANDED callback switches to the
     * full list.
     */
    private fun expandToShowMoreStations() {
        bottomSheetBehavior?.let { behavior ->
            if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Sets the mode and UI directly first, so the chosen station shows at once, before the
     * collapse animation finishes and the state callback repeats the same steps.
     */
    private fun collapseToRecommendationWithSelectedStation() {
        // Back to recommendation mode showing the selected station, then collapse
        currentState = BottomSheetState.RECOMMENDATION
        displayMode = DisplayMode.RECOMMENDATION
        updateUIState(BottomSheetState.RECOMMENDATION, false)
        updateStationDisplay()
        // Setting the state here triggers onStateChanged(STATE_COLLAPSED) once the sheet settles.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        updateButtonState()
    }


    /**
     * Maps the slide offset to the map icon's alpha and switches the title and its top margin at
     * fixed thresholds.
     */
    private fun animateUITransition(slideOffset: Float) {
        // Map icon fades out between 0.3 and 0.8 slide offset
        val mapIconAlpha = when {
            // Between the thresholds the alpha falls in a straight line; for example, offset 0.55
            // gives 1 − 0.25 / 0.5 = 0.5.
            slideOffset <= 0.3f -> 1.0f
            slideOffset >= 0.8f -> 0.0f
            else -> 1.0f - ((slideOffset - 0.3f) / 0.5f)
        }

        // Only animate on a noticeable change
        if (Math.abs(ivMapIcon.alpha - mapIconAlpha) > 0.05f) {
            ivMapIcon.animate()
                .alpha(mapIconAlpha)
                .setDuration(100)
                .start()
        }

        when {
            // The title switches only above 0.7 and switches back only below 0.3, so offsets in
            // between keep whichever title was set last.
            slideOffset > 0.7f -> {
                if (tvTitle.text != "选择站点") {
                    tvTitle.text = "选择站点"

                    val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
                    val topMarginDp = 2
                    // Converts dp to px with the screen density; at density 3.0, 2 dp becomes 6 px
                    // here and 40 dp becomes 120 px in the branch below.
                    val topMarginPx = (topMarginDp * resources.displayMetrics.density).toInt()
                    layoutParams.topMargin = topMarginPx
                    tvTitle.layoutParams = layoutParams
                }
            }

            // The text comparison makes the margin update run once per crossing instead of on
            // every frame.
            slideOffset < 0.3f -> {
                if (tvTitle.text != "站点推荐") {
                    tvTitle.text = "站点推荐"

                    val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
                    val topMarginDp = 40
                    val topMarginPx = (topMarginDp * resources.displayMetrics.density).toInt()
                    layoutParams.topMargin = topMarginPx
                    tvTitle.layoutParams = layoutParams

                    // Near the bottom make sure the map icon is visible
                    if (slideOffset <= 0.1f && ivMapIcon.alpha < 0.9f) {
                        // Runs only on the frame where the title switches back, and only if the
                        // sheet is already close to fully collapsed by then.
                        ivMapIcon.animate()
                            .alpha(1.0f)
                            .setDuration(200)
                            .start()
                    }
                }
            }
        }
    }

    private fun loadNoStationsMock() {
        allStations.clear()
        currentState = BottomSheetState.NO_STATION
        updateUIState(currentState, false)
        isLoading = false
        progressBar.visibility = View.GONE
        updateButtonState()
    }

    /**
     * Applies the look of one BottomSheetState to the title, map icon, background and both panels,
     * records it in currentState and ends by refreshing the buttons.
     */
    private fun updateUIState(newState: BottomSheetState, isExpanded: Boolean) {
        currentState = newState

        when (newState) {
            BottomSheetState.RECOMMENDATION -> {
                tvTitle.text = "站点推荐"
                ivMapIcon.visibility = View.VISIBLE
                // Fades the icon back in when an earlier slide or list state left it partly or
                // fully transparent.
                if (ivMapIcon.alpha < 1.0f) {
                    ivMapIcon.animate()
                        .alpha(1.0f)
                        .setDuration(200)
                        .start()
                }

                layoutStations.background = requireContext().getDrawable(R.drawable.bottom_sheet_background_dialog_start)

                recyclerViewStations.visibility = View.VISIBLE
                layoutNoStation.visibility = View.GONE
                // Reaching the recommendation state also ends the loading state, which is how a
                // successful load clears isLoading.
                isLoading = false
                progressBar.visibility = View.GONE

            }
            BottomSheetState.STATION_LIST -> {
                tvTitle.text = "选择站点"
                // Fade out the map icon, then hide it
                if (ivMapIcon.alpha > 0.0f) {
                    // The icon is set to GONE only when the fade ends, so it fades out instead of
                    // vanishing at once.
                    ivMapIcon.animate()
                        .alpha(0.0f)
                        .setDuration(150)
                        .withEndAction {
                            ivMapIcon.visibility = View.GONE
                        }
                        .start()
                } else {
                    ivMapIcon.visibility = View.GONE
                }

                layoutStations.background = requireContext().getDrawable(R.drawable.bottom_sheet_background_dialog_end)

                recyclerViewStations.visibility = View.VISIBLE
                layoutNoStation.visibility = View.GONE

            }
            BottomSheetState.NO_STATION -> {
                tvTitle.text = "温馨提示"
                ivMapIcon.visibility = View.VISIBLE
                if (ivMapIcon.alpha < 1.0f) {
                    ivMapIcon.animate()
                        .alpha(1.0f)
                        .setDuration(200)
                        .start()
                }

                layoutStations.background = requireContext().getDrawable(R.drawable.bottom_sheet_background_dialog_start)

                // Hides the list and shows the no-station panel, whose first TextView child
                // carries the failure message set by loadStations.
                recyclerViewStations.visibility = View.GONE
                layoutNoStation.visibility = View.VISIBLE
            }
        }

        updateButtonState()
    }

    /**
     * Fills the adapter for the current displayMode and, in the full list, decides which station
     * is preselected and therefore what selectedStation holds.
     */
    private fun updateStationDisplay() {
        when (displayMode) {
            DisplayMode.RECOMMENDATION -> {
                // Single station: the user's choice or the first one, no selection box
                if (allStations.isNotEmpty()) {
                    stationAdapter.setDisplayMode(ChargingStationAdapter.DisplayMode.RECOMMENDATION)
                    // Example: after the user tapped the third station in the list, that station
                    // is the one shown here instead of the first.
                    val stationToShow = userSelectedRecommendation ?: allStations.first()
                    stationAdapter.submitList(listOf(stationToShow))
                }
                recyclerViewStations.setPadding(0, 0, 0, 0)
            }
            DisplayMode.FULL_LIST -> {
                // All stations with selection boxes
                stationAdapter.submitList(allStations)

                // Preselect the first station only if it is the recommended one
                val stationToSelect = userSelectedRecommendation ?: allStations.firstOrNull()
                // The first row is preselected only when no earlier pick exists or the earlier
                // pick has the first station's id; if the user had picked, say, the third station,
                // nothing is preselected, selectedStation becomes null and the start button is
                // disabled.
                val selectedIndex = if (allStations.isNotEmpty() && stationToSelect != null && allStations.first().id == stationToSelect.id) {
                    selectedStation = allStations.first()
                    0
                } else {
                    selectedStation = null
                    RecyclerView.NO_POSITION
                }

                // Passes index 0 or RecyclerView.NO_POSITION, matching the selectedStation value
                // set just above.
                stationAdapter.setDisplayMode(ChargingStationAdapter.DisplayMode.SELECTION, selectedIndex)
                
                // 40dp bottom padding so the last item clears the buttons
                val padding40px = (40 * resources.displayMetrics.density).toInt()
                // At density 2.5, this padding is 100 px.
                recyclerViewStations.setPadding(0, 0, 0, padding40px)
            }
        }
    }

    /**
     * Does not fetch another page: all results come from the single request in loadStations, so
     * reaching the end only reports that everything is shown, at most once per expansion.
     */
    private fun loadMoreStations() {
        if (isLoading || displayMode != DisplayMode.FULL_LIST) return

        // Show the "all loaded" message only once
        if (hasShownAllDataMessage) return

        Log.d("ChargingStationBottomSheet", "接口数据已全部显示，当前共${allStations.size}个充电站")

        hasShownAllDataMessage = true

        // Posted to the main looper with a 100 ms delay, so the toast is shown outside the scroll
        // callback that triggered it.
        Handler(Looper.getMainLooper()).postDelayed({
            Toast.makeText(requireContext(), "已显示附近所有充电站", Toast.LENGTH_SHORT).show()
        }, 100)
    }

    /**
     * Called after every state change; the scan button is reset to visible and enabled each time,
     * and the start button follows currentState and selectedStation.
     */
    private fun updateButtonState() {
        // Scan button is always visible
        btnScanCharging.visibility = View.VISIBLE
        btnScanCharging.isEnabled = true
        btnScanCharging.alpha = 1.0f

        when (currentState) {
            BottomSheetState.RECOMMENDATION -> {
                btnStartCharging.visibility = View.VISIBLE
                btnStartCharging.isEnabled = true
                btnStartCharging.alpha = 1.0f
                btnStartCharging.text = "开始充电"
            }
            BottomSheetState.STATION_LIST -> {
                // Enabled only with a selected station
                btnStartCharging.visibility = View.VISIBLE
                // Enabled state, opacity and label all follow selectedStation, so a list without a
                // preselection shows a dimmed prompt instead of the start label.
                btnStartCharging.isEnabled = selectedStation != null
                btnStartCharging.alpha = if (selectedStation != null) 1.0f else 0.5f
                btnStartCharging.text = if (selectedStation != null) "开始充电" else "请选择站点"
            }
            BottomSheetState.NO_STATION -> {
                btnStartCharging.visibility = View.GONE
            }
        }
    }

    /**
     * Uses only the first device of the station. Its code is routed like a scanned code, with one
     * difference: a plain 12- or 15-character code without a slash is accepted here but rejected
     * by skipPage.
     */
    private fun startCharging(station: Stations) {
        val equipment = station.equipmentList
        if (equipment.isNullOrEmpty()) {
            Log.w("ChargingStationBottomSheet", "站点 ${station.name}没有可用设备")
            Toast.makeText(requireContext(), "该站点暂无可用设备", Toast.LENGTH_SHORT).show()
            return
        }

        // Code of the station's first device
        val equipmentCode = equipment.firstOrNull()?.code

        // The early returns above leave the sheet open with a toast; every branch after this point
        // ends in dismiss().
        Log.d("ChargingStationBottomSheet", "开始充电 - 站点: ${station.name}, code: $equipmentCode")

        if (equipmentCode.isNullOrEmpty()) {
            Log.w("ChargingStationBottomSheet", "站点 ${station.name}设备code为空")
            Toast.makeText(requireContext(), "设备信息异常，请重试", Toast.LENGTH_SHORT).show()
            return
        }

        // Same routing as skipPage
        when {
            // Exactly 8 characters with no slash goes to ScanCarActivity; an 8-character code that
            // contains a slash falls through to the link branch.
            equipmentCode.length == 8 && !equipmentCode.contains("/") -> {
                // 8-character vehicle code
                Log.d("ChargingStationBottomSheet", "识别为8位车身码，跳转ScanCarActivity")
                val intent = Intent(requireActivity(), ScanCarActivity::class.java)
                intent.putExtra("content", equipmentCode)
                startActivity(intent)
            }

            equipmentCode.contains("/") -> {
                // Link format
                if (equipmentCode.contains("https://a.app.qq.com/o/simple.jsp") && equipmentCode.contains("flag=wifi")) {
                    // WiFi configuration code
                    val str = equipmentCode.split("=")
                    // The ID is whatever follows the last "=" in the link, so the link must end
                    // with that parameter.
                    val id = str.last()
                    Log.d("ChargingStationBottomSheet", "识别为WiFi配置码，调用getWifi: $id")
                    getWifi(id)
                } else {
                    // The ID is the segment after the last slash; for example "x/y/123456789012"
                    // gives a 12-character ID, while a trailing slash gives an empty ID that ends
                    // in the unknown-length toast.
                    val str = equipmentCode.split("/")
                    val id = str.last()
                    Log.d("ChargingStationBottomSheet", "URL分割后的code: $id, 长度: ${id.length}")

                    when {
                        // The scanPhone marker is checked anywhere in the full code and takes
                        // priority over the ID length.
                        equipmentCode.contains("scanPhone") -> {
                            Log.d("ChargingStationBottomSheet", "识别为scanPhone类型，跳转ScanNewStationActivity")
                            val intent =
                                Intent(requireActivity(), ScanNewStationActivity::class.java)
                            intent.putExtra("content", id)
                            startActivity(intent)
                        }

                        id.length == 12 -> {
                            Log.d("ChargingStationBottomSheet", "识别为12位码，跳转ScanStationActivity")
                            val intent = Intent(requireActivity(), ScanStationActivity::class.java)
                            intent.putExtra("content", id)
                            startActivity(intent)
                        }

                        id.length == 15 -> {
                            Log.d("ChargingStationBottomSheet", "识别为15位码，跳转ScanActivity")
                            val intent = Intent(requireActivity(), ScanActivity::class.java)
                            intent.putExtra("content", id)
                            startActivity(intent)
                        }

                        else -> {
                            Log.w("ChargingStationBottomSheet", "未知码长度: ${id.length}, code: $id")
                            Toast.makeText(requireContext(), "充电站代码格式不正确", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

            else -> {
                // Plain code without a link
                when (equipmentCode.length) {
                    // Without a slash, only lengths 12 and 15 are routed; other lengths reach the
                    // toast below.
                    12 -> {
                        Log.d("ChargingStationBottomSheet", "识别为12位码，跳转ScanStationActivity")
                        val intent = Intent(requireActivity(), ScanStationActivity::class.java)
                        intent.putExtra("content", equipmentCode)
                        startActivity(intent)
                    }

                    15 -> {
                        Log.d("ChargingStationBottomSheet", "识别为15位码，跳转ScanActivity")
                        val intent = Intent(requireActivity(), ScanActivity::class.java)
                        intent.putExtra("content", equipmentCode)
                        startActivity(intent)
                    }

                    else -> {
                        Log.w(
                            "ChargingStationBottomSheet",
                            "未知码长度: ${equipmentCode.length}, code: $equipmentCode"
                        )
                        Toast.makeText(requireContext(), "充电站代码格式不正确", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // Runs after every routing branch, including the format-error toast, so the sheet closes
        // whether or not a new screen was opened.
        dismiss()
    }

    /**
     * Sends a logged-out user to login without scanning; otherwise it either opens the scanner
     * directly or shows the permission dialog first.
     */
    private fun scanQrCode() {
        if (!isLogin()) {
            startLogin()
            return
        }

        // Only checks the current grant; no permission request is made on this path.
        if (RxPermissions(this).isGranted(Manifest.permission.CAMERA)) {
            qrCodeLauncher.launch(
                Intent(
                    requireActivity(),
                    CodeScanWxActivity::class.java
                )
            )
        } else {
            // Without the camera permission, the dialog below explains why it is needed before the
            // scanner is opened.
            showScan()
        }
    }

    /**
     * Builds the permission explanation dialog; its confirm button opens the same scanner through
     * qrCodeLauncher.
     */
    private fun showScan() {
        val dialog = SuperDialog(requireContext())

        dialog.setTitle("权限")
        dialog.setCommit("去开启")
        dialog.setDescribe("开启拍摄和录制权限以用于扫二维码实现充电功能，是否开启？")
        dialog.showSuper(311f)

        // The result of the scanner opened here arrives in the same launcher callback as a direct
        // scan.
        dialog.setCommitClick {
            qrCodeLauncher.launch(
                Intent(
                    requireActivity(),
                    CodeScanWxActivity::class.java
                )
            )
            // The sheet stays open: its launcher receives the scanner's result.
            dialog.dismiss()
        }
        dialog.setCancelClick {
            dialog.dismiss()
        }
    }

    /**
     * Handles the scan result.
     */
    private fun processQRCodeResult(data: Intent?) {
        // parseScanResult reads the decoded text from the returned Intent; a null result only
        // leads to a log entry.
        val result = CameraScan.parseScanResult(data)

        if (result != null) {
            Log.d("ChargingStationBottomSheet", "扫码原始结果: $result")

            skipPage(result)
        } else {
            Log.w("ChargingStationBottomSheet", "扫码结果为空")
        }
    }

    /**
     * Routes scanned text by the same rules as startCharging, except that text with no slash is
     * accepted only when it is exactly 8 characters; this method does not dismiss the sheet.
     */
    private fun skipPage(content: String) {
        Log.d("ChargingStationBottomSheet", "skipPage - 输入文本: $content, 长度: ${content.length}")

        when {
            // Example: an 8-character code with no slash opens ScanCarActivity with the raw text
            // as "content".
            content.length == 8 && !content.contains("/") -> {
                // 8-character vehicle code
                Log.d("ChargingStationBottomSheet", "识别为8位车身码，跳转ScanCarActivity")
                val intent = Intent(requireActivity(), ScanCarActivity::class.java)
                intent.putExtra("content", content)
                startActivity(intent)
            }

            // Inside links, the WiFi check comes first, then the scanPhone marker, then the length
            // of the last path segment.
            content.contains("/") -> {
                // Link format
                if (content.contains("https://a.app.qq.com/o/simple.jsp") && content.contains("flag=wifi")) {
                    // WiFi configuration code
                    val str = content.split("=")
                    val id = str.last()
                    Log.d("ChargingStationBottomSheet", "识别为WiFi配置码，调用getWifi: $id")
                    getWifi(id)
                } else {
                    val str = content.split("/")
                    val id = str.last()
                    Log.d("ChargingStationBottomSheet", "URL分割后的code: $id, 长度: ${id.length}")

                    when {
                        content.contains("scanPhone") -> {
                            Log.d("ChargingStationBottomSheet", "识别为scanPhone类型，跳转ScanNewStationActivity")
                            val intent =
                                Intent(requireActivity(), ScanNewStationActivity::class.java)
                            intent.putExtra("content", id)
                            startActivity(intent)
                        }

                        id.length == 12 -> {
                            Log.d("ChargingStationBottomSheet", "识别为12位码，跳转ScanStationActivity")
                            val intent = Intent(requireActivity(), ScanStationActivity::class.java)
                            intent.putExtra("content", id)
                            startActivity(intent)
                        }

                        id.length == 15 -> {
                            Log.d("ChargingStationBottomSheet", "识别为15位码，跳转ScanActivity")
                            val intent = Intent(requireActivity(), ScanActivity::class.java)
                            intent.putExtra("content", id)
                            startActivity(intent)
                        }

                        else -> {
                            Log.w("ChargingStationBottomSheet", "未知码长度: ${id.length}, code: $id")
                            Toast.makeText(requireContext(), "请扫描正确的二维码", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }

            else -> {
                // Any text without a slash that is not exactly 8 characters ends here, including
                // plain 12- or 15-character codes.
                Log.w("ChargingStationBottomSheet", "未识别的扫码格式: $content")
                Toast.makeText(requireContext(), "请扫描正确的二维码", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Requests the WiFi credentials for the given ID and shows them in a long toast; any failure
     * shows a short failure toast instead.
     */
    private fun getWifi(code: String) {
        // Runs on the activity's scope, since startCharging dismisses this sheet right after.
        val activity = requireActivity()
        activity.lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    HttpRequest.otherService.configWifi(code).result()
                }
                // The result is a JSON string
                val jsonObject = JSONObject(result)
                // optString returns the given default "" for a missing key, so a partial response
                // still produces a toast.
                val userName = jsonObject.optString("userName", "")
                val password = jsonObject.optString("password", "")

                Toast.makeText(
                    activity,
                    "WiFi配置 - 用户名: $userName, 密码: $password",
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                // Also covers a response that is not valid JSON, since the JSONObject constructor
                // then throws.
                Toast.makeText(activity, "获取WiFi配置失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
