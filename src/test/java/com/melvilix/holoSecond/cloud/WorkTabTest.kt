/*
 * Tests of the Work tab and task acceptance: each tab button must start the expected activity with
 * the expected extra, accepting an offered task moves it into the user's own tasks, and the server
 * refuses a task that is already taken. Task lists are read through ServerTestBase's cards, card
 * and codes helpers, which wait for a list to load and find cards by the code on their quantity
 * line.
 */
package com.melvilix.holoSecond.cloud

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WorkTabTest : ServerTestBase() {
    /**
     * Clicks the action wrapper of the card whose quantity line holds the code.
     */
    private fun accept(activity: AcceptTaskActivity, code: String) =
        card(activity, code).findViewById<View>(R.id.task_worker_action_wrapper).performClick()

    @Test
    fun workTabShowsItsBannerAndEachButtonOpensItsScreen() {
        val main = logIn()
        // MainActivity opens on the Work tab, so its fragment is read without showTab.
        val work = main.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView()
        assertEquals("工作台", work.findViewById<TextView>(R.id.banner_title).text)
        assertEquals(3, work.findViewById<ViewPager2>(R.id.banner_pager).adapter!!.itemCount)
        // Each triple is a button id, the activity it must start and the extra it must carry; the
        // accept screen carries none, so null is expected.
        val screens = mutableListOf<Triple<Int, Class<*>, String?>>(
            Triple(R.id.work_receive_task, AcceptTaskActivity::class.java, null),
            Triple(R.id.work_query_task, QueryTaskActivity::class.java, "query")
        )
        listOf("bf", "pxhy", "sj", "tg", "ch", "wj", "jp", "zd", "rj", "wh", "zdy").forEach { type ->
            val key = if (type == "bf") "visit" else type
            val feedback = if (type == "bf") "work_visit_task_feedback" else "work_${type}_feedback"
            screens += Triple(app.resources.getIdentifier(feedback, "id", app.packageName), TaskFeedbackActivity::class.java, type)
            screens += Triple(app.resources.getIdentifier("work_${key}_new", "id", app.packageName), CreateTaskLogActivity::class.java, type)
        }
        screens.forEach { (button, screen, extra) ->
            work.findViewById<View>(button).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // The query screen is checked under the task extra, every other screen under
            // task_type.
            assertEquals(extra, intent.getStringExtra(if (screen == QueryTaskActivity::class.java) "task" else "task_type"))
        }
    }

    @Test
    fun acceptedTaskBecomesTheUsers() {
        logIn()
        val offered = Robolectric.buildActivity(AcceptTaskActivity::class.java).setup().get()
        // Two tasks are offered before anything is accepted.
        assertEquals(listOf("BF002", "PX001"), codes(offered))
        accept(offered, "BF002")
        // The accepted card leaves the offered list once it reloads.
        waitFor { codes(offered) == listOf("PX001") }
        val query = Robolectric.buildActivity(QueryTaskActivity::class.java, Intent().putExtra("task", "query")).setup().get()
        // The accepted task now appears among the user's tasks.
        assertEquals(listOf("BF001", "BF002", "WJ001", "JP001", "ZDY001"), codes(query))
        val feedback = Robolectric.buildActivity(TaskFeedbackActivity::class.java, Intent().putExtra("task_type", "bf")).setup().get()
        // The details' second line shows the task's customer with none of its 4 visits logged.
        assertEquals("和平大药房(0/4)", card(feedback, "BF002").findViewById<TextView>(R.id.task_worker_details).text.lines()[1])
    }

    @Test
    fun aTaskCannotBeAcceptedTwice() {
        logIn()
        val offered = Robolectric.buildActivity(AcceptTaskActivity::class.java).setup().get()
        // Waits for the list to load first, so the card stays on screen while the server's task
        // changes underneath it.
        cards(offered)
        // Acceptor 1 is not the logged-in user, whose id is 2, so the server answers that the task
        // is already taken.
        server.data.tasks.first { it.code == "PX001" }.acceptedBy = 1
        accept(offered, "PX001")
        waitFor { ShadowToast.getTextOfLatestToast() == "任务已被接受" }
    }
}
