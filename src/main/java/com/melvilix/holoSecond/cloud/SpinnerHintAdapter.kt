package com.melvilix.holoSecond.cloud

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * A spinner's items whose position 0 is the hint: it is grey in the drop-down and can't be picked.
 */
class SpinnerHintAdapter(context: Context, resource: Int) : ArrayAdapter<String>(context, resource) {
    override fun isEnabled(position: Int) = position != 0

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val color = if (position == 0) android.R.color.darker_gray else R.color.black
        view.setTextColor(ContextCompat.getColor(context, color))
        return view
    }
}
