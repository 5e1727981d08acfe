package com.melvilix.holoSecond.cloud.data.model

/**
 * The task-log form of one task type: its screen title and its rows, in order.
 */
data class TaskLogInputConfigurationCollection(
    val title: String, val configurations: List<TaskLogInputConfiguration>
)
