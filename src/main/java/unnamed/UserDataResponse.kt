/*
 * Response envelope: status code, message, optional error and optional user payload.
 */
package unnamed

data class UserDataResponse(
    val code: Int, val message: String, val error: String?, val data: UserData?
)
