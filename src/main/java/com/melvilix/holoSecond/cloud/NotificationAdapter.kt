package com.melvilix.holoSecond.cloud

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvilix.holoSecond.cloud.data.model.CustomNotification

/**
 * Lists notifications, each with its text above its time.
 */
class NotificationAdapter(private val notifications: List<CustomNotification>) :
    RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = view.findViewById(android.R.id.text1)
        val time: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.content.text = notifications[position].content
        holder.time.text = notifications[position].time
    }

    override fun getItemCount() = notifications.size
}
