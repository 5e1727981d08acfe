package com.melvilix.holoSecond.cloud

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvilix.holoSecond.cloud.ui.login.LoginActivity
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import unnamed.UserDataStorage
import java.time.Duration

/**
 * Starts the server stand-in afresh for each test, with the user terms already agreed to.
 */
abstract class ServerTestBase {
    protected lateinit var server: BackendServer
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = BackendServer()
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        UserDataStorage.saveInstalled(app)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until done() holds, while the server answers on its own threads. */
    protected fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Starts the activity that from started last, as the system would. */
    protected inline fun <reified T : Activity> follow(from: Activity): T =
        Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()

    /** Submits the launcher's login form and waits for the main screen to be started or a toast. */
    protected fun tryLogIn(mobile: String = "13800000002", password: String = "worker123"): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_mobile).setText(mobile)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        val toasts = ShadowToast.shownToastCount()
        login.findViewById<View>(R.id.login_submit).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts }
        return login
    }

    protected fun logIn(password: String = "worker123"): MainActivity = follow(tryLogIn(password = password))

    protected fun showTab(main: MainActivity, itemId: Int): View {
        main.findViewById<BottomNavigationView>(R.id.main_navigation).selectedItemId = itemId
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView()
    }

    /** The cards of a task list once it has loaded: each card's "编号：code　数量：n" line. */
    protected fun cards(activity: Activity): List<View> {
        val list = activity.findViewById<LinearLayout>(R.id.task_list)
        waitFor { list.childCount > 0 || activity.findViewById<View>(R.id.task_list_empty).isShown }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    protected fun card(activity: Activity, code: String) =
        cards(activity).first { it.findViewById<TextView>(R.id.task_worker_quantity).text.contains(code) }

    protected fun codes(activity: Activity) =
        cards(activity).map { it.findViewById<TextView>(R.id.task_worker_quantity).text.toString().substringAfter("编号：").substringBefore("　") }
}
