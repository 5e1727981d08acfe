package com.melvilix.holoSecond.cloud.data.model

/**
 * One row of the task-log form. controllerId names its views (_title, _required, _value, ...);
 * titleText is also the key its value is sent under. An inputLimit of 0 means no limit.
 */
data class TaskLogInputConfiguration(
    val controllerId: String,
    val titleText: String,
    val required: Boolean,
    val inputLimit: Int,
    val defaultValue: List<String>?,
    val valueOptions: List<String>?
)
