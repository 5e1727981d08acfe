/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which needs AMap's servers and an API
 * key. It stands for the device: startLocation() reports the device's last known fix from
 * LocationManager, with the address that Geocoder gives for it, on the main thread, or a non-zero
 * errorCode when the device has no fix.
 */
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocation {
    var errorCode = 0
    var latitude = 0.0
    var longitude = 0.0
    var address = ""
}

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isOnceLocation = false
    var isOnceLocationLatest = false
    var isNeedAddress = true
}

class AMapLocationClient(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        val location = AMapLocation()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        if (fix == null) {
            // 12: no location permission or no fix
            location.errorCode = 12
        } else {
            location.latitude = fix.latitude
            location.longitude = fix.longitude
            if (option.isNeedAddress) {
                location.address = try {
                    Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1)
                        ?.firstOrNull()?.getAddressLine(0) ?: ""
                } catch (e: Exception) {
                    ""
                }
            }
        }
        handler.post { listener?.onLocationChanged(location) }
    }

    fun stopLocation() {
        handler.removeCallbacksAndMessages(null)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    companion object {
        fun updatePrivacyShow(context: Context, isContains: Boolean, isShow: Boolean) {}

        fun updatePrivacyAgree(context: Context, isAgree: Boolean) {}
    }
}
