/*
 * User record; Gson maps JSON keys name and mobile to these fields.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("name") val username: String, @SerializedName("mobile") val mobile: String, val id: Int
)
