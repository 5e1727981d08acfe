package com.melvilix.holoSecond.cloud.data.model

/**
 * A task as the server gives it. subTask maps each customer name to its progress and is absent for
 * a task without customers; survey is the questionnaire link of a "wj" task.
 */
data class TaskData(
    val code: String,
    val type: String,
    val name: String,
    val region: String,
    val product: String,
    val manufacture: String,
    val quantity: Int,
    val summary: String,
    val survey: String?,
    val subTask: Map<String, SubTaskData>?
)
