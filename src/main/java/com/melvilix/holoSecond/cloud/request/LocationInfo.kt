package com.melvilix.holoSecond.cloud.request

/**
 * The location fix sent with a task log.
 */
data class LocationInfo(val lat: Double, val lng: Double, val address: String)
