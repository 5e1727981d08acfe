/*
 * Robolectric tests of the account flows: logging in, the notifications and profile tabs, changing
 * the password, identity verification, cancelling the account, and UserDataStorage's own rules.
 * Each test runs against the BackendServer that ServerTestBase starts afresh, drives activities by
 * clicking their views, and uses waitFor to pump the main looper until the server's asynchronous
 * answer shows up as view text, a toast or a started activity. A screen reached by a click is
 * built with follow from the intent that click started, so each follow must come after the click
 * that launches it. Values that UserDataStorage keeps in the application's shared preferences
 * carry from one step to the next within a test.
 */
package com.melvilix.holoSecond.cloud

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvilix.holoSecond.cloud.data.model.CustomNotificationResponse
import com.melvilix.holoSecond.cloud.request.RequestCallback
import com.melvilix.holoSecond.cloud.request.RequestDispatcher
import com.melvilix.holoSecond.cloud.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.UserData
import unnamed.UserDataStorage

@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTestBase() {
    /**
     * Reads a TextView under any root, so the same helper serves RecyclerView rows and fragment
     * views.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun infoText(info: UserInfoActivity) = info.findViewById<TextView>(R.id.user_info_text).text.toString()

    /**
     * Switches to the profile tab, clicks the item and builds a UserInfoActivity from whatever
     * intent that click started; follow builds the requested type and does not check the intent's
     * component.
     */
    private fun openUserInfo(main: MainActivity, item: Int): UserInfoActivity {
        showTab(main, R.id.navigation_profile).findViewById<View>(item).performClick()
        return follow(main)
    }

    /**
     * The same two inputs and button serve every user-info page, so what they mean depends on the
     * page: old and new password on the security page, name and ID number on the verification
     * page.
     */
    private fun submit(info: UserInfoActivity, first: String, second: String) {
        info.findViewById<EditText>(R.id.user_info_input1).setText(first)
        info.findViewById<EditText>(R.id.user_info_input2).setText(second)
        info.findViewById<View>(R.id.user_info_submit).performClick()
    }

    @Test
    fun logInStoresTokenRolesAndUser() {
        // logIn returns only once MainActivity is built, so the storage checks below see what the
        // login answer stored.
        logIn()
        assertEquals(UserData("李明", "13800000002", 2), UserDataStorage.getUserData(app))
        assertEquals(listOf("worker"), UserDataStorage.getUserRoles(app))
        assertTrue(UserDataStorage.isTokenValid(app))
    }

    @Test
    fun logInRefusesAnEmptyFieldAndAWrongPassword() {
        // tryLogIn returns as soon as the toast count rises or an activity starts, so the toast
        // read next belongs to this attempt.
        tryLogIn(password = "")
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast())
        val login = tryLogIn(password = "wrong")
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast())
        // No started activity shows that the wrong password never reached the main screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun notificationsTabListsTheUsersNotifications() {
        val list = showTab(logIn(), R.id.navigation_notification).findViewById<RecyclerView>(R.id.notification_list)
        // Rows arrive asynchronously from the server, so wait for exactly two before reading them;
        // child indexes follow the server's order.
        waitFor { list.childCount == 2 }
        // Rows use the platform's two-line item ids text1 and text2.
        assertEquals("您有新的拜访任务 BF002 待接受", text(list.getChildAt(0), android.R.id.text1))
        assertEquals("2026-12-10 14:30", text(list.getChildAt(1), android.R.id.text2))
    }

    @Test
    fun serverRefusesABadToken() {
        var answer: CustomNotificationResponse? = null
        // Calls the dispatcher directly with a token the server refuses, without going through any
        // screen, so the 401 comes from the server's answer.
        RequestDispatcher().getNotifications("bad", object : RequestCallback<CustomNotificationResponse> {
            override fun onResponse(t: CustomNotificationResponse?) {
                answer = t
            }
        })
        // The callback sets answer off the main thread; waitFor polls until it is set.
        waitFor { answer != null }
        assertEquals(401, answer!!.code)
    }

    @Test
    fun profileTabShowsTheUserAndOpensItsPages() {
        val main = logIn()
        val profile = showTab(main, R.id.navigation_profile)
        // Reads name, user type label and version in one pass; map keeps the ids' order.
        assertEquals(listOf("李明", "实施人", "1.3.3"), listOf(R.id.profile_username, R.id.profile_user_type, R.id.version).map { text(profile, it) })
        // Each entry clicks a legal page item and checks the WebView loaded the bundled asset
        // page; follow consumes the started intent, so each pass sees only its own click.
        mapOf(R.id.profile_privacy to "privacy.html", R.id.profile_terms to "terms.html").forEach { (item, page) ->
            profile.findViewById<View>(item).performClick()
            val web = follow<WebviewActivity>(main).findViewById<WebView>(R.id.webview)
            assertEquals("file:///android_asset/$page", shadowOf(web).lastLoadedUrl)
        }
        val details = openUserInfo(main, R.id.profile_user_details)
        // The details are fetched from the server, so the text is polled instead of being read
        // once.
        waitFor { infoText(details) == "姓名：李明\n手机号：13800000002\n编号：2" }
    }

    @Test
    fun changedPasswordIsTheOneThatLogsInNext() {
        val main = logIn()
        val security = openUserInfo(main, R.id.profile_security)
        // The wrong old password must leave the page open with the refusal toast, which lets the
        // second submit reuse the same screen.
        submit(security, "wrong", "newpass1")
        waitFor { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        submit(security, "worker123", "newpass1")
        // The page finishing is the sign the change was accepted.
        waitFor { security.isFinishing }
        showTab(main, R.id.navigation_profile).findViewById<View>(R.id.profile_logout).performClick()
        // Logout starts LoginActivity and removes the token, so isTokenValid also turns false.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(UserDataStorage.getUserToken(app))
        assertFalse(UserDataStorage.isTokenValid(app))
        // The old password is now refused; logIn with the new one must reach MainActivity or
        // follow has no intent to build.
        tryLogIn()
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast())
        logIn(password = "newpass1")
    }

    @Test
    fun verificationIsSubmittedAndKept() {
        // The verification page loads its status from the server before the form is used.
        val verification = openUserInfo(logIn(), R.id.profile_account_verification)
        waitFor { infoText(verification) == "未认证" }
        submit(verification, "李明", "110101199001011234")
        waitFor { infoText(verification) == "已认证：李明" }
        // Once verified, the submit button is hidden.
        assertFalse(verification.findViewById<View>(R.id.user_info_submit).isShown)
    }

    /**
     * Clicks cancel on the profile tab, then the positive button of the most recent AlertDialog,
     * which must be the confirmation this click opened.
     */
    private fun confirmCancel(main: MainActivity) {
        showTab(main, R.id.navigation_profile).findViewById<View>(R.id.profile_cancel_account).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun cancelledAccountCannotLogInAgain() {
        val main = logIn()
        // Keeps the real token and stores one the server refuses, so the first cancel ends in the
        // session-expired toast.
        val token = UserDataStorage.getUserToken(app)!!
        UserDataStorage.saveUserToken(app, "expired")
        confirmCancel(main)
        waitFor { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        // peek leaves the queue untouched; null means no LoginActivity was started, and the stored
        // user data is kept.
        assertNull(shadowOf(main).peekNextStartedActivity())
        assertEquals("李明", UserDataStorage.getUserData(app)!!.username)
        // Restores the real token so the second cancel succeeds.
        UserDataStorage.saveUserToken(app, token)
        confirmCancel(main)
        // The tab is left before the answer arrives.
        showTab(main, R.id.navigation_work)
        // Waiting for the started activity, not a toast, shows the navigation still happens after
        // the profile fragment is gone.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A successful cancel clears the stored user.
        assertNull(UserDataStorage.getUserData(app))
        tryLogIn()
        // The server then refuses the cancelled account at login with its own message.
        assertEquals("帐号已注销", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun userDataStorageRules() {
        UserDataStorage.saveUserToken(app, "token")
        assertTrue(UserDataStorage.isTokenValid(app))
        // Writes TOKEN_EXPIRE one millisecond in the past into the USER_DATA preferences; commit
        // writes it before the next read, and isTokenValid then compares it with the clock.
        app.getSharedPreferences("USER_DATA", 0).edit().putLong("TOKEN_EXPIRE", System.currentTimeMillis() - 1).commit()
        assertFalse(UserDataStorage.isTokenValid(app))
        // A list holding superuser makes isAdmin true, while one holding Manager and worker leaves
        // it false.
        UserDataStorage.saveUserRoles(app, listOf("superuser"))
        assertTrue(UserDataStorage.isAdmin(app))
        UserDataStorage.saveUserRoles(app, listOf("Manager", "worker"))
        assertFalse(UserDataStorage.isAdmin(app))
        UserDataStorage.saveUserData(app, UserData("李明", "13800000002", 2))
        // cleanUser removes the user data and leaves the roles as an empty list, not null.
        UserDataStorage.cleanUser(app)
        assertNull(UserDataStorage.getUserData(app))
        assertEquals(listOf<String>(), UserDataStorage.getUserRoles(app))
    }
}
