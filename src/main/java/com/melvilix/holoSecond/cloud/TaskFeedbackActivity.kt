package com.melvilix.holoSecond.cloud

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.melvilix.holoSecond.cloud.data.model.TaskData
import com.melvilix.holoSecond.cloud.data.model.TaskLogInputConfigurationCollectionRepo
import com.melvilix.holoSecond.cloud.databinding.LayoutItemTaskWorkerBinding
import com.melvilix.holoSecond.cloud.request.DataResponse
import com.melvilix.holoSecond.cloud.request.RequestCallback
import com.melvilix.holoSecond.cloud.request.RequestDispatcher
import unnamed.UserDataStorage

/**
 * The signed-in user's tasks of the type "task_type", or of every type without it, each on a card
 * with its region, product, manufacture and each customer's progress. With "activity_use" =
 * "selection" a tap on a task returns it to the caller.
 */
open class TaskFeedbackActivity : CheckPermissionsActivity() {
    override val neededPermissions = arrayOf<String>()
    protected val requestDispatcher = RequestDispatcher()
    protected lateinit var token: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_list)
        setupAppBar()
        token = UserDataStorage.getUserToken(this)!!
        loadTasks()
    }

    protected open fun loadTasks() {
        val taskType = intent.getStringExtra("task_type")
        val title = taskType?.let { TaskLogInputConfigurationCollectionRepo.getConfiguration(it)?.title }
        setActionBarTitle(title ?: "任务查询")
        requestDispatcher.getTasks(token, taskType, object : RequestCallback<DataResponse<List<TaskData>>> {
            override fun onResponse(t: DataResponse<List<TaskData>>?) {
                showTasks(t) { card, task ->
                    if (intent.getStringExtra("activity_use") == "selection") {
                        card.root.setOnClickListener { selectTask(task) }
                    }
                }
            }
        })
    }

    private fun selectTask(task: TaskData) {
        val result = Intent()
            .putExtra("code", task.code)
            .putExtra("region", task.region)
            .putExtra("product", task.product)
            .putExtra("manufacture", task.manufacture)
            .putExtra("survey", task.survey)
        task.subTask?.let { result.putExtra("subTask", Gson().toJson(it)) }
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * One card per task, which bindCard completes; without tasks, the server's message or the
     * empty message.
     */
    protected fun showTasks(t: DataResponse<List<TaskData>>?, bindCard: (LayoutItemTaskWorkerBinding, TaskData) -> Unit) {
        val list = findViewById<LinearLayout>(R.id.task_list)
        val empty = findViewById<TextView>(R.id.task_list_empty)
        val tasks = t?.data ?: listOf()
        list.removeAllViews()
        tasks.forEach { task ->
            val card = LayoutItemTaskWorkerBinding.inflate(layoutInflater, list, true)
            val typeTitle = TaskLogInputConfigurationCollectionRepo.getConfiguration(task.type)?.title
            card.taskWorkerName.text = "【${typeTitle ?: task.type}】${task.name}"
            card.taskWorkerQuantity.text = "编号：${task.code}　数量：${task.quantity}"
            card.taskWorkerSummary.text = task.summary
            val progress = task.subTask?.map { "${it.key}(${it.value.completed}/${it.value.total})" }
            card.taskWorkerDetails.text = "区域：${task.region}　产品：${task.product}　厂家：${task.manufacture}\n" +
                    (progress?.joinToString("\n") ?: "无客户")
            bindCard(card, task)
        }
        empty.visibility = if (tasks.isEmpty()) View.VISIBLE else View.GONE
        if (t == null || t.code != 0) {
            empty.text = t?.message ?: "网络错误"
        }
    }
}
