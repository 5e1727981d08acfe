/*
 * Stand-in for the AMap 2D map SDK's model classes (com.amap.api.maps2d.model): plain values.
 */
package com.amap.api.maps2d.model

data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var latLng: LatLng? = null
    var titleText: String? = null

    fun position(latLng: LatLng) = apply { this.latLng = latLng }

    fun title(title: String) = apply { titleText = title }
}

class MyLocationStyle {
    var isShowMyLocation = false

    fun showMyLocation(show: Boolean) = apply { isShowMyLocation = show }
}
