// Stand-in for AMap's MapView (AMap's map needs native GL and can't run here): a plain view with
// no map tiles. Each marker shows as its icon where the camera puts it (the own position as a
// blue dot); tapping an icon is a marker click, the info window sits above its marker, and
// dragging the view moves the camera.
package com.amap.api.maps

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import com.amap.api.maps.model.Marker
import kotlin.math.hypot

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = AMap(this)
    private val markerViews = LinkedHashMap<Marker, ImageView>()
    private var infoWindow: View? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    init {
        setBackgroundColor(0xFFE8ECEF.toInt())
    }

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onSaveInstanceState(outState: Bundle) {}

    fun onDestroy() = map.destroy()

    internal fun mapWidth() = if (width > 0) width else resources.displayMetrics.widthPixels

    internal fun mapHeight() = if (height > 0) height else resources.displayMetrics.heightPixels

    /** Brings the icon views in line with the map's markers, bottom first. */
    internal fun refresh() {
        val all = map.allMarkers()
        markerViews.keys.filter { it !in all }.forEach { removeView(markerViews.remove(it)) }
        all.forEach { marker ->
            val view = markerViews.getOrPut(marker) {
                ImageView(context).also {
                    it.setOnClickListener { map.click(marker) }
                    addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                }
            }
            view.contentDescription = marker.title
            val bitmap = marker.icon?.bitmap
            if (bitmap != null) view.setImageBitmap(bitmap) else view.setImageDrawable(dot())
            view.bringToFront()
        }
        infoWindow?.bringToFront()
        requestLayout()
    }

    private fun dot() = ShapeDrawable(OvalShape()).apply {
        paint.color = 0xFF2F80ED.toInt()
        val size = (14 * resources.displayMetrics.density).toInt()
        intrinsicWidth = size
        intrinsicHeight = size
    }

    internal fun showInfoWindow(view: View?) {
        infoWindow?.let(::removeView)
        infoWindow = view
        if (view != null) addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // An icon's bottom middle sits on its point (AMap's default anchor); the dot is centred.
        markerViews.forEach { (marker, view) ->
            val p = map.toScreen(marker.position)
            val y = if (marker.icon == null) p.y - view.measuredHeight / 2 else p.y - view.measuredHeight
            view.layout(p.x - view.measuredWidth / 2, y, p.x - view.measuredWidth / 2 + view.measuredWidth, y + view.measuredHeight)
        }
        val window = infoWindow ?: return
        val marker = map.infoWindowMarker ?: return
        val icon = markerViews[marker] ?: return
        val x = map.toScreen(marker.position).x - window.measuredWidth / 2 + marker.options.infoWindowOffsetX
        val y = icon.top + marker.options.infoWindowOffsetY - window.measuredHeight
        window.layout(x, y, x + window.measuredWidth, y + window.measuredHeight)
    }

    /** A drag that starts on a marker still moves the map. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (hypot(event.x - lastX, event.y - lastY) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (dragging || hypot(event.x - lastX, event.y - lastY) > touchSlop) {
                dragging = true
                map.pan(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                map.cameraStopped()
            }
        }
        return true
    }
}
