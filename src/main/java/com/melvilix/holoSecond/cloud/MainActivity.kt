package com.melvilix.holoSecond.cloud

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvilix.holoSecond.cloud.fragment.NotificationFragment
import com.melvilix.holoSecond.cloud.fragment.ProfileFragment
import com.melvilix.holoSecond.cloud.fragment.WorkFragment

/**
 * The main screen: the bottom navigation's three tabs, each showing its fragment.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<BottomNavigationView>(R.id.main_navigation).setOnItemSelectedListener {
            showTab(it.itemId)
            true
        }
        if (savedInstanceState == null) {
            showTab(R.id.navigation_work)
        }
    }

    private fun showTab(itemId: Int) {
        val fragment = when (itemId) {
            R.id.navigation_notification -> NotificationFragment()
            R.id.navigation_profile -> ProfileFragment()
            else -> WorkFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }
}
