/*
 * Stand-in for the AMap POI search (com.amap.api.services.poisearch), a server that needs an API key.
 * It answers on the main thread with resultCode 1000 and up to pageSize places from PLACES whose
 * name contains the keyword.
 */
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem

private val PLACES = listOf(
    PoiItem("人民医院", LatLonPoint(39.9087, 116.3975)),
    PoiItem("人民广场药店", LatLonPoint(31.2304, 121.4737)),
    PoiItem("中心医院门诊部", LatLonPoint(30.5728, 104.0668)),
    PoiItem("和平大药房", LatLonPoint(23.1291, 113.2644)),
    PoiItem("和平路社区卫生服务中心", LatLonPoint(22.5431, 114.0579))
)

class PoiResult(val pois: ArrayList<PoiItem>)

class PoiSearch(context: Context, private val query: Query) {
    private var listener: OnPoiSearchListener? = null

    class Query(val keyword: String, val type: String, val city: String) {
        var pageSize = 20
    }

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, resultCode: Int)

        fun onPoiItemSearched(poiItem: PoiItem, resultCode: Int)
    }

    fun setOnPoiSearchListener(listener: OnPoiSearchListener) {
        this.listener = listener
    }

    fun searchPOIAsyn() {
        val pois = PLACES.filter { it.title.contains(query.keyword) }.take(query.pageSize)
        Handler(Looper.getMainLooper()).post { listener?.onPoiSearched(PoiResult(ArrayList(pois)), 1000) }
    }
}
