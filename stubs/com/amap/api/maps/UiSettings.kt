// Stand-in for AMap's UiSettings (AMap's map can't run here): the stand-in map draws no controls,
// so these only keep what the app sets.
package com.amap.api.maps

class UiSettings {
    var logoBottomMargin = 0
    var logoLeftMargin = 0
    var isZoomControlsEnabled = true
    var isScaleControlsEnabled = false
    var isMyLocationButtonEnabled = false
}
