package com.melvilix.holoSecond.cloud.request

/**
 * A server answer without data; code 0 is success, otherwise message says why.
 */
data class EmptyResponse(val code: Int, val message: String)
