/*
 * Stand-in for the AMap search SDK's core values (com.amap.api.services.core).
 */
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)

class PoiItem(val title: String, val latLonPoint: LatLonPoint)
