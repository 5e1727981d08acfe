/*
 * Stand-in for the AMap 2D map SDK (com.amap.api.maps2d), a map renderer that needs AMap's servers
 * and an API key. MapView is a plain view; AMap keeps the camera target and the markers it is given.
 * Only the members that the app calls are here.
 */
package com.amap.api.maps2d

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle

class MapView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val map = AMap()

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}
}

class AMap {
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var myLocationStyle: MyLocationStyle? = null
    var cameraTarget: LatLng? = null
    var cameraZoom = 0f
    val markers = ArrayList<MarkerOptions>()

    fun addMarker(options: MarkerOptions) {
        markers.add(options)
    }

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
    }
}

class UiSettings {
    var isZoomControlsEnabled = true
}

class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate(target, zoom)
}
