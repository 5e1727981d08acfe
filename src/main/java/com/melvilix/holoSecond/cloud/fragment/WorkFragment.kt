/*
 * Builds the work dashboard: a banner plus a set of buttons that each open one task screen. Most
 * buttons come in pairs sharing a task-type code. A *_feedback button opens TaskFeedbackActivity
 * and a *_new button opens CreateTaskLogActivity, both passing the code under task_type. The
 * receive button opens AcceptTaskActivity, and the query button opens QueryTaskActivity. The four
 * private start helpers build each Intent from requireContext(), so they need the fragment to be
 * attached when a click arrives.
 */
package com.melvilix.holoSecond.cloud.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melvilix.holoSecond.cloud.AcceptTaskActivity
import com.melvilix.holoSecond.cloud.BannerCreator
import com.melvilix.holoSecond.cloud.CreateTaskLogActivity
import com.melvilix.holoSecond.cloud.QueryTaskActivity
import com.melvilix.holoSecond.cloud.R
import com.melvilix.holoSecond.cloud.TaskFeedbackActivity

class WorkFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_work, container, false)
        // Because the banner is given childFragmentManager and this fragment's lifecycle, anything
        // it adds through them is scoped to this fragment rather than to the activity.
        val bannerCreator = BannerCreator()
        bannerCreator.setUpBanner(
            childFragmentManager,
            root,
            lifecycle,
            R.string.banner_work_title
        )
        root.findViewById<View>(R.id.work_receive_task).setOnClickListener {
            startTaskAccept()
        }
        root.findViewById<View>(R.id.work_query_task).setOnClickListener {
            // The query button sends the literal "query", and startTaskDetail puts it under the
            // key task, not task_type.
            startTaskDetail("query")
        }
        // The visit button sends bf. Each other feedback button sends the code embedded in its id,
        // e.g. work_pxhy_feedback → "pxhy". There are eleven codes in all.
        root.findViewById<View>(R.id.work_visit_task_feedback).setOnClickListener {
            startTaskFeedback("bf")
        }
        root.findViewById<View>(R.id.work_pxhy_feedback).setOnClickListener {
            startTaskFeedback("pxhy")
        }
        root.findViewById<View>(R.id.work_sj_feedback).setOnClickListener {
            startTaskFeedback("sj")
        }
        root.findViewById<View>(R.id.work_tg_feedback).setOnClickListener {
            startTaskFeedback("tg")
        }
        root.findViewById<View>(R.id.work_ch_feedback).setOnClickListener {
            startTaskFeedback("ch")
        }
        root.findViewById<View>(R.id.work_wj_feedback).setOnClickListener {
            startTaskFeedback("wj")
        }
        root.findViewById<View>(R.id.work_jp_feedback).setOnClickListener {
            startTaskFeedback("jp")
        }
        root.findViewById<View>(R.id.work_zd_feedback).setOnClickListener {
            startTaskFeedback("zd")
        }
        root.findViewById<View>(R.id.work_rj_feedback).setOnClickListener {
            startTaskFeedback("rj")
        }
        root.findViewById<View>(R.id.work_wh_feedback).setOnClickListener {
            startTaskFeedback("wh")
        }
        root.findViewById<View>(R.id.work_zdy_feedback).setOnClickListener {
            startTaskFeedback("zdy")
        }
        // The creation buttons mirror the eleven feedback codes one to one. Adding a type means
        // adding both a *_feedback and a *_new button with the same code.
        root.findViewById<View>(R.id.work_visit_new).setOnClickListener {
            startCreateTaskLog("bf")
        }
        root.findViewById<View>(R.id.work_pxhy_new).setOnClickListener {
            startCreateTaskLog("pxhy")
        }
        root.findViewById<View>(R.id.work_sj_new).setOnClickListener {
            startCreateTaskLog("sj")
        }
        root.findViewById<View>(R.id.work_tg_new).setOnClickListener {
            startCreateTaskLog("tg")
        }
        root.findViewById<View>(R.id.work_ch_new).setOnClickListener {
            startCreateTaskLog("ch")
        }
        root.findViewById<View>(R.id.work_wj_new).setOnClickListener {
            startCreateTaskLog("wj")
        }
        root.findViewById<View>(R.id.work_jp_new).setOnClickListener {
            startCreateTaskLog("jp")
        }
        root.findViewById<View>(R.id.work_zd_new).setOnClickListener {
            startCreateTaskLog("zd")
        }
        root.findViewById<View>(R.id.work_rj_new).setOnClickListener {
            startCreateTaskLog("rj")
        }
        root.findViewById<View>(R.id.work_wh_new).setOnClickListener {
            startCreateTaskLog("wh")
        }
        root.findViewById<View>(R.id.work_zdy_new).setOnClickListener {
            startCreateTaskLog("zdy")
        }
        return root
    }

    /**
     * This helper and startTaskFeedback both put the code under task_type, so one code string is
     * shared by the two destinations.
     */
    private fun startCreateTaskLog(type: String) {
        val createTaskLog = Intent(requireContext(), CreateTaskLogActivity::class.java)
        createTaskLog.putExtra("task_type", type)
        startActivity(createTaskLog)
    }

    private fun startTaskFeedback(type: String) {
        val taskFeedback = Intent(requireContext(), TaskFeedbackActivity::class.java)
        taskFeedback.putExtra("task_type", type)
        startActivity(taskFeedback)
    }

    /**
     * Unlike the two helpers above, this one uses the key task, so the receiving screen has to
     * read that key.
     */
    private fun startTaskDetail(type: String) {
        val taskDetail = Intent(requireContext(), QueryTaskActivity::class.java)
        taskDetail.putExtra("task", type)
        startActivity(taskDetail)
    }

    /**
     * Opens the accept screen with no extras at all.
     */
    private fun startTaskAccept() {
        val task = Intent(requireContext(), AcceptTaskActivity::class.java)
        startActivity(task)
    }
}
