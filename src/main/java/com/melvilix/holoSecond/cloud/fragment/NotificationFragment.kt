/*
 * Shows the signed-in user's notifications as a vertical list, or an empty-state message when the
 * request fails. onCreateView inflates the layout, reads the stored token and asks a new
 * RequestDispatcher for notifications. The callback then switches visibility between the list and
 * the message, and hands the returned items to NotificationAdapter.
 */
package com.melvilix.holoSecond.cloud.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvilix.holoSecond.cloud.NotificationAdapter
import com.melvilix.holoSecond.cloud.R
import com.melvilix.holoSecond.cloud.data.model.CustomNotificationResponse
import com.melvilix.holoSecond.cloud.request.RequestCallback
import com.melvilix.holoSecond.cloud.request.RequestDispatcher
import unnamed.UserDataStorage

class NotificationFragment : Fragment() {
    /**
     * Both views are bound in onCreateView, so the callback must not run before that method has
     * assigned them.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyMsg: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_notification, container, false)
        recyclerView = root.findViewById(R.id.notification_list)
        emptyMsg = root.findViewById(R.id.empty_message)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val dispatcher = RequestDispatcher()
        // Requires a stored token: `!!` throws if none is saved, so this fragment can only be
        // shown after sign-in.
        val token = UserDataStorage.getUserToken(requireContext())!!
        dispatcher.getNotifications(token, object : RequestCallback<CustomNotificationResponse> {
            override fun onResponse(t: CustomNotificationResponse?) {
                // A null response or any non-zero code counts as failure and shows the empty
                // message. Code 0 with at least one item fills the list.
                if (t != null && t.code == 0) {
                    if (t.data.isNotEmpty()) {
                        recyclerView.visibility = View.VISIBLE
                        emptyMsg.visibility = View.GONE
                        recyclerView.adapter = NotificationAdapter(t.data)
                    }

                } else {
                    recyclerView.visibility = View.GONE
                    emptyMsg.visibility = View.VISIBLE
                }
            }
        })
        return root
    }
}
