/*
 * Builds the profile screen: it shows the stored username and role and wires each row to a
 * destination. Logout and account cancellation go to LoginActivity, privacy and terms go to
 * WebviewActivity, and details, password and verification go to UserInfoActivity. User data and
 * token are read once from UserDataStorage when the view is created, and the cancel-account dialog
 * reuses them. Cancellation goes through the fragment's requestDispatcher and clears the stored
 * user only when the server reports success.
 */
package com.melvilix.holoSecond.cloud.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.melvilix.holoSecond.cloud.R
import com.melvilix.holoSecond.cloud.UserInfoActivity
import com.melvilix.holoSecond.cloud.WebviewActivity
import com.melvilix.holoSecond.cloud.request.EmptyResponse
import com.melvilix.holoSecond.cloud.request.RequestCallback
import com.melvilix.holoSecond.cloud.request.RequestDispatcher
import com.melvilix.holoSecond.cloud.ui.login.LoginActivity
import unnamed.UserDataStorage

class ProfileFragment : Fragment() {

    /**
     * One dispatcher per fragment instance, used only by the cancel-account confirmation.
     */
    val requestDispatcher = RequestDispatcher()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        val profileLogout = root.findViewById<View>(R.id.profile_logout)
        profileLogout.setOnClickListener {
            UserDataStorage.cleanUser(requireContext())
            val login = Intent(context, LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back from the login
            // screen cannot return to the signed-out screens.
            login.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(login)
        }

        val profilePrivacy = root.findViewById<View>(R.id.profile_privacy)
        profilePrivacy.setOnClickListener {
            val web = Intent(context, WebviewActivity::class.java)
            // The clicked row's resource id travels under FROM_DATA. That id is the only value
            // that tells this launch apart from the terms launch below.
            web.putExtra("FROM_DATA", R.id.profile_privacy)
            startActivity(web)
        }

        val profileTerms = root.findViewById<View>(R.id.profile_terms)
        profileTerms.setOnClickListener {
            val web = Intent(context, WebviewActivity::class.java)
            web.putExtra("FROM_DATA", R.id.profile_terms)
            startActivity(web)
        }

        // Both values are read once here and captured by the cancel-account listener, so anything
        // stored later is not seen by that listener.
        val me = UserDataStorage.getUserData(requireContext())
        val meToken = UserDataStorage.getUserToken(requireContext())

        // With no stored user, the username view keeps whatever text the layout gives it.
        if (me != null) {
            val username = root.findViewById<TextView>(R.id.profile_username)
            username.text = me.username
        }

        val userDetails = root.findViewById<View>(R.id.profile_user_details)
        userDetails.setOnClickListener {
            // No TYPE extra is passed here, unlike the security and verification rows, which pass
            // "password" and "verification".
            val details = Intent(context, UserInfoActivity::class.java)
            startActivity(details)
        }

        val security = root.findViewById<View>(R.id.profile_security)
        security.setOnClickListener {
            val details = Intent(context, UserInfoActivity::class.java)
            details.putExtra("TYPE", "password")
            startActivity(details)
        }

        val accountVerification = root.findViewById<View>(R.id.profile_account_verification)
        accountVerification.setOnClickListener {
            val details = Intent(context, UserInfoActivity::class.java)
            details.putExtra("TYPE", "verification")
            startActivity(details)
        }

        val cancelUser = root.findViewById<View>(R.id.profile_cancel_account)
        cancelUser.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            // Back and outside taps cannot close the dialog, so it ends only through one of its
            // two buttons.
            builder.setCancelable(false)
            builder.setTitle("确认帐号注销")
            builder.setPositiveButton(
                "确认"
            ) { _, _ ->
                // Taken now, as the fragment may be detached by the time the answer arrives.
                val context = requireContext()
                // Both `!!` throw if the token or the user data was missing when the view was
                // created. The user's id is sent as a string.
                requestDispatcher.cancelAccount(meToken!!, me!!.id.toString(), object : RequestCallback<EmptyResponse> {
                    // Only a success clears the user and returns to login; otherwise the reason is
                    // shown and the user stays signed in.
                    override fun onResponse(t: EmptyResponse?) {
                        if (t == null || t.code != 0) {
                            // A null response shows the fallback text. Otherwise the server's
                            // message is shown, with the same fallback when that message is null.
                            Toast.makeText(context, t?.message ?: "网络错误", Toast.LENGTH_SHORT).show()
                            return
                        }
                        UserDataStorage.cleanUser(context)
                        val login = Intent(context, LoginActivity::class.java)
                        login.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        context.startActivity(login)
                    }
                })
            }
            builder.setNegativeButton("取消"
            ) { dialog, _ -> dialog.cancel() }
            builder.show()
        }

        val version = root.findViewById<TextView>(R.id.version)
        // The version label is a fixed string here, not read from the package.
        version.text = "1.3.3"

        val userType = root.findViewById<TextView>(R.id.profile_user_type)
        // The role label depends only on UserDataStorage.isAdmin, read when the view is created.
        if (UserDataStorage.isAdmin(requireContext())) {
            userType.text = "管理员 "
        } else {
            userType.text = "实施人"
        }

        return root
    }
}
