package com.melvilix.holoSecond.cloud

import android.view.View
import android.widget.Toast
import com.melvilix.holoSecond.cloud.data.model.TaskData
import com.melvilix.holoSecond.cloud.request.DataResponse
import com.melvilix.holoSecond.cloud.request.EmptyResponse
import com.melvilix.holoSecond.cloud.request.RequestCallback

/**
 * The tasks offered to the signed-in user that nobody has accepted; accepting one makes it the
 * user's, and the list is loaded again without it.
 */
class AcceptTaskActivity : TaskFeedbackActivity() {
    override fun loadTasks() {
        setActionBarTitle("接受任务")
        requestDispatcher.getOfferedTasks(token, object : RequestCallback<DataResponse<List<TaskData>>> {
            override fun onResponse(t: DataResponse<List<TaskData>>?) {
                showTasks(t) { card, task ->
                    card.taskWorkerActionWrapper.visibility = View.VISIBLE
                    card.taskWorkerActionWrapper.setOnClickListener { acceptTask(task) }
                }
            }
        })
    }

    private fun acceptTask(task: TaskData) {
        requestDispatcher.acceptTask(token, task.code, object : RequestCallback<EmptyResponse> {
            override fun onResponse(t: EmptyResponse?) {
                if (t != null && t.code == 0) {
                    Toast.makeText(this@AcceptTaskActivity, "操作成功", Toast.LENGTH_SHORT).show()
                    loadTasks()
                } else {
                    Toast.makeText(this@AcceptTaskActivity, t?.message ?: "网络错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
