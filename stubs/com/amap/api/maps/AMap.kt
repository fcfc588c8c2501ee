// Stand-in for AMap's AMap (AMap's map needs native GL and can't run here): the map's state and
// rules without a renderer. The camera uses the Web Mercator projection of 256-pixel tiles, so
// scalePerPixel and where markers fall on the screen are computed for real; the own position
// comes from the AMapLocationClient stand-in; a camera change reports its end on the main thread
// after the move, as AMap does.
package com.amap.api.maps

import android.graphics.Point
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

class AMap internal constructor(private val view: MapView) {

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMyLocationChangeListener {
        fun onMyLocationChange(location: Location)
    }

    val uiSettings = UiSettings()

    /** AMap starts at its default place and zoom. */
    private var cameraPosition = CameraPosition(LatLng(39.90923, 116.397428), 10f)
    private var minZoom = 3f
    private var maxZoom = 20f

    /** The added markers, bottom first; the own position's marker is kept apart. */
    internal val markers = mutableListOf<Marker>()
    internal var myLocationMarker: Marker? = null
    internal var infoWindowMarker: Marker? = null
        private set

    private var infoWindowAdapter: InfoWindowAdapter? = null
    private val cameraListeners = mutableListOf<OnCameraChangeListener>()
    private var markerClickListener: OnMarkerClickListener? = null
    private var myLocationListener: OnMyLocationChangeListener? = null
    private var myLocationStyle = MyLocationStyle()
    private var locationClient: AMapLocationClient? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setMinZoomLevel(zoom: Float) {
        minZoom = zoom
    }

    fun setMaxZoomLevel(zoom: Float) {
        maxZoom = zoom
    }

    fun moveCamera(update: CameraUpdate) = move(update)

    fun animateCamera(update: CameraUpdate) = move(update)

    private fun move(update: CameraUpdate) {
        val zoom = (update.zoom ?: cameraPosition.zoom).coerceIn(minZoom, maxZoom)
        setCamera(CameraPosition(update.target ?: cameraPosition.target, zoom))
        cameraStopped()
    }

    private fun setCamera(position: CameraPosition) {
        cameraPosition = position
        view.requestLayout()
        cameraListeners.toList().forEach { it.onCameraChange(position) }
    }

    /** The camera came to rest (after a move or a drag): listeners hear it once the frame is done. */
    internal fun cameraStopped() {
        val position = cameraPosition
        handler.post { cameraListeners.toList().forEach { it.onCameraChangeFinish(position) } }
    }

    /** Drags the map by (dx, dy) pixels: the camera goes the other way. */
    internal fun pan(dx: Float, dy: Float) {
        val centre = world(cameraPosition.target)
        setCamera(CameraPosition(fromWorld(centre.first - dx, centre.second - dy), cameraPosition.zoom))
    }

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraListeners += listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    /** Metres of ground one screen pixel covers at the camera's latitude and zoom. */
    val scalePerPixel: Float
        get() = (2 * PI * EARTH_RADIUS * cos(Math.toRadians(cameraPosition.target.latitude)) / worldSize()).toFloat()

    private fun worldSize() = 256.0 * 2.0.pow(cameraPosition.zoom.toDouble())

    private fun world(p: LatLng): Pair<Double, Double> {
        val size = worldSize()
        val lat = Math.toRadians(p.latitude.coerceIn(-85.0511, 85.0511))
        return Pair((p.longitude + 180) / 360 * size, (1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2 * size)
    }

    private fun fromWorld(x: Double, y: Double): LatLng {
        val size = worldSize()
        val lat = Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / size))) - PI / 2)
        return LatLng(lat, x / size * 360 - 180)
    }

    /** Where the point falls on the map view, in pixels. */
    internal fun toScreen(p: LatLng): Point {
        val (x, y) = world(p)
        val (cx, cy) = world(cameraPosition.target)
        return Point((x - cx + view.mapWidth() / 2.0).roundToInt(), (y - cy + view.mapHeight() / 2.0).roundToInt())
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also {
        markers += it
        view.refresh()
    }

    /** Removes the markers, and the own position's marker too unless it is to be kept. */
    fun clear(isKeepMyLocationOverlay: Boolean) {
        markers.clear()
        if (!isKeepMyLocationOverlay) myLocationMarker = null
        infoWindowMarker = null
        view.showInfoWindow(null)
        view.refresh()
    }

    /** The markers (the own position's among them) that lie within the view. */
    val mapScreenMarkers: List<Marker>
        get() = allMarkers().filter {
            val p = toScreen(it.position)
            p.x in 0..view.mapWidth() && p.y in 0..view.mapHeight()
        }

    internal fun allMarkers(): List<Marker> = listOfNotNull(myLocationMarker) + markers

    /** A tap on a marker: the listener may take it; else AMap shows the marker's info window. */
    internal fun click(marker: Marker) {
        if (markerClickListener?.onMarkerClick(marker) == true) return
        if (marker.title != null) marker.showInfoWindow()
    }

    // Called by the stand-in Marker.
    fun markerChanged(marker: Marker) = view.refresh()

    fun showInfoWindow(marker: Marker) {
        val adapter = infoWindowAdapter ?: return
        infoWindowMarker = marker
        view.showInfoWindow(adapter.getInfoWindow(marker) ?: adapter.getInfoContents(marker))
    }

    fun setToTop(marker: Marker) {
        if (markers.remove(marker)) markers += marker
        view.refresh()
    }

    fun setMyLocationStyle(style: MyLocationStyle) {
        myLocationStyle = style
    }

    fun setOnMyLocationChangeListener(listener: OnMyLocationChangeListener?) {
        myLocationListener = listener
    }

    /** On: the own position is located (once for type 1, else over and over) and shown. */
    var isMyLocationEnabled = false
        set(value) {
            field = value
            locationClient?.onDestroy()
            locationClient = null
            if (!value) return
            locationClient = AMapLocationClient(view.context).apply {
                setLocationOption(AMapLocationClientOption().apply {
                    isOnceLocation = myLocationStyle.type == 1
                    isNeedAddress = false
                })
                setLocationListener { fix -> if (fix != null && fix.errorCode == AMapLocation.LOCATION_SUCCESS) located(fix) }
                startLocation()
            }
        }

    private fun located(fix: Location) {
        val here = LatLng(fix.latitude, fix.longitude)
        val marker = myLocationMarker ?: Marker(this, MarkerOptions()).also { myLocationMarker = it }
        marker.options.position(here)
        view.refresh()
        if (myLocationStyle.type != 0) animateCamera(CameraUpdateFactory.newLatLng(here))
        myLocationListener?.onMyLocationChange(fix)
    }

    internal fun destroy() {
        isMyLocationEnabled = false
        handler.removeCallbacksAndMessages(null)
    }

    private companion object {
        const val EARTH_RADIUS = 6378137.0
    }
}
