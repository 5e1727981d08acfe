package com.melvilix.holoSecond.cloud

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import com.amap.api.services.core.PoiItem

/**
 * The address drop-down: the places' titles in the order of pois. The search already matched them,
 * so the filter keeps every one of them whatever was typed.
 */
class PoiSearchAdapter(context: Context, resource: Int, pois: List<PoiItem>) :
    ArrayAdapter<String>(context, resource, pois.map { it.title }) {
    private val keepAll = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) =
            FilterResults().apply { count = this@PoiSearchAdapter.count }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            notifyDataSetChanged()
        }
    }

    override fun getFilter() = keepAll
}
