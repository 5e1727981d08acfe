package com.melvilix.holoSecond.cloud.data.model

/**
 * The signed-in user's notifications, newest first.
 */
data class CustomNotificationResponse(val code: Int, val message: String, val data: List<CustomNotification>)

data class CustomNotification(val content: String, val time: String)
