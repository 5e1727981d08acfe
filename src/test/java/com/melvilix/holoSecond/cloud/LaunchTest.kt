/*
 * Tests of what LoginActivity does on launch: the terms dialog on a first install, the jump to
 * MainActivity when a token and user are stored, staying on the form after the user is cleaned
 * out, and a check that the view bindings inflate. answerTerms clears the INSTALLATION preferences
 * that ServerTestBase marked as installed, so the dialog shows again, and then presses one of its
 * buttons.
 */
package com.melvilix.holoSecond.cloud

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.melvilix.holoSecond.cloud.databinding.LayoutItemTaskWorkerBinding
import com.melvilix.holoSecond.cloud.databinding.LayoutManagerTitlePickerBinding
import com.melvilix.holoSecond.cloud.databinding.LayoutMonthPickerBinding
import com.melvilix.holoSecond.cloud.databinding.LayoutRegisterAppBarBinding
import com.melvilix.holoSecond.cloud.databinding.LayoutSpinnerDropdownItemBinding
import com.melvilix.holoSecond.cloud.databinding.LayoutSpinnerSimpleItemBinding
import com.melvilix.holoSecond.cloud.databinding.LayoutUserTermsAlertBinding
import com.melvilix.holoSecond.cloud.databinding.LayoutWebviewBinding
import com.melvilix.holoSecond.cloud.fragment.NotificationFragment
import com.melvilix.holoSecond.cloud.fragment.ProfileFragment
import com.melvilix.holoSecond.cloud.fragment.WorkFragment
import com.melvilix.holoSecond.cloud.ui.login.LoginActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.UserData
import unnamed.UserDataStorage

@RunWith(RobolectricTestRunner::class)
class LaunchTest : ServerTestBase() {
    private fun answerTerms(button: Int): LoginActivity {
        // commit clears the install mark before the activity is built, so its setup sees a first
        // install.
        app.getSharedPreferences("INSTALLATION", 0).edit().clear().commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Idle lets the button's handling finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        return login
    }

    @Test
    fun firstInstallShowsTermsAndAgreeingLeavesTheLoginForm() {
        val login = answerTerms(AlertDialog.BUTTON_POSITIVE)
        // Agreeing records the install and keeps the login form open with nothing started.
        assertFalse(UserDataStorage.isFirstInstalled(app))
        assertFalse(login.isFinishing)
        assertTrue(login.findViewById<View>(R.id.login_submit).isShown)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun decliningTheTermsClosesTheApp() {
        // Declining finishes the activity and leaves the first-install state in place.
        assertTrue(answerTerms(AlertDialog.BUTTON_NEGATIVE).isFinishing)
        assertTrue(UserDataStorage.isFirstInstalled(app))
    }

    @Test
    fun validTokenOpensTheMainScreenWithItsThreeTabs() {
        // With a stored token and user, LoginActivity starts MainActivity without the form; follow
        // builds it from that intent.
        UserDataStorage.saveUserToken(app, "token")
        UserDataStorage.saveUserData(app, UserData("李明", "13800000002", 2))
        val main: MainActivity = follow(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        mapOf(
            R.id.navigation_notification to NotificationFragment::class.java,
            R.id.navigation_profile to ProfileFragment::class.java,
            R.id.navigation_work to WorkFragment::class.java
        ).forEach { (item, fragment) ->
            showTab(main, item)
            // Each tab puts its own fragment type into main_container.
            assertTrue(fragment.isInstance(main.supportFragmentManager.findFragmentById(R.id.main_container)))
        }
    }

    @Test
    fun loggedOutUserStaysOnTheLoginForm() {
        UserDataStorage.saveUserToken(app, "token")
        // cleanUser clears what saveUserToken stored, so no main screen is started.
        UserDataStorage.cleanUser(app)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun viewBindingsBindTheirLayouts() {
        // A themed context lets theme attributes in the layouts resolve while inflating.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme))
        val card = LayoutItemTaskWorkerBinding.inflate(inflater)
        // The card layout's root is the card view itself.
        assertSame(card.root, card.taskAcceptDefaultCard)
        LayoutManagerTitlePickerBinding.inflate(inflater)
        LayoutMonthPickerBinding.inflate(inflater)
        LayoutRegisterAppBarBinding.inflate(inflater)
        LayoutSpinnerDropdownItemBinding.inflate(inflater)
        LayoutSpinnerSimpleItemBinding.inflate(inflater)
        // The terms text comes filled in from the layout.
        assertTrue(LayoutUserTermsAlertBinding.inflate(inflater).userTermsText.text.isNotEmpty())
        LayoutWebviewBinding.inflate(inflater)
    }
}
