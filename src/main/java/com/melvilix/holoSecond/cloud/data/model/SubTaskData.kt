package com.melvilix.holoSecond.cloud.data.model

/**
 * One customer's progress within a task: logs filed so far out of the logs asked for.
 */
data class SubTaskData(val completed: Int, val total: Int)
