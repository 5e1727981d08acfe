package com.melvilix.holoSecond.cloud.request

/**
 * A server answer with data; code 0 is success, otherwise message says why and data is absent.
 */
data class DataResponse<T>(val code: Int, val message: String, val data: T?)

data class LoginData(val token: String, val roles: List<String>)

data class Verification(val verified: Boolean, val realName: String?)
