/*
 * Keeps the signed-in user's profile, token, token expiry and roles in the private USER_DATA
 * preferences file, and a first-install flag in a separate INSTALLATION file. Writes use apply, so
 * they reach disk asynchronously, while the getters read the same keys back. Token validity
 * depends only on the stored expiry timestamp that saveUserToken sets. cleanUser resets all six
 * user keys.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson

class UserDataStorage {

    companion object {
        private const val USER_DATA = "USER_DATA"
        private const val USERNAME = "NAME"
        private const val MOBILE = "MOBILE"
        private const val ID = "ID"
        private const val TOKEN = "TOKEN"
        private const val TOKEN_EXPIRE_TIME = "TOKEN_EXPIRE"
        private const val ROLE = "role"

        @JvmStatic
        fun getUserData(context: Context): UserData? {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)

            val name: String? = sharedPreferences.getString(USERNAME, null)
            val mobile: String? = sharedPreferences.getString(MOBILE, null)
            // A missing id reads as -1, the same value cleanUser writes.
            val id: Int = sharedPreferences.getInt(ID, -1)

            // A stored name alone decides whether a user exists; saveUserData writes name and
            // mobile together, so mobile is expected alongside it.
            return if (name != null) {
                UserData(name, mobile!!, id)
            } else null
        }

        @JvmStatic
        fun getUserToken(context: Context): String? {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)

            return sharedPreferences.getString(TOKEN, null)
        }

        @JvmStatic
        fun isTokenValid(context: Context): Boolean {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
            // A missing expiry reads as 0, which is already past, so a never-saved token is
            // invalid.
            val expireTime: Long = sharedPreferences.getLong(TOKEN_EXPIRE_TIME, 0)

            return expireTime > System.currentTimeMillis()
        }

        @JvmStatic
        fun saveUserData(context: Context, user: UserData) {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(USERNAME, user.username)
            editor.putString(MOBILE, user.mobile)
            editor.putInt(ID, user.id)
            editor.apply()
        }

        @JvmStatic
        fun saveUserToken(context: Context, token: String) {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(TOKEN, token)
            // The expiry restarts on every save: saving at time T gives T + 86400000.
            editor.putLong(TOKEN_EXPIRE_TIME, getTokenExpireTime())
            editor.apply()
        }

        // Tokens are considered valid for one day after saving
        private fun getTokenExpireTime(): Long {
            // 86400000 ms = 24 × 60 × 60 × 1000.
            return System.currentTimeMillis() + 86400000
        }

        /**
         * Putting null removes the key; TOKEN_EXPIRE is removed too, so isTokenValid is false
         * afterwards.
         */
        fun cleanUser(context: Context) {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(USERNAME, null)
            editor.putString(MOBILE, null)
            editor.putString(TOKEN, null)
            editor.remove(TOKEN_EXPIRE_TIME)
            // The id is reset to -1 rather than removed; getUserData ignores it anyway once the
            // name is gone.
            editor.putInt(ID, -1)
            editor.putString(ROLE, null)
            editor.apply()
        }

        fun saveUserRoles(context: Context, roles: List<String>) {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
            val gson = Gson()
            // Roles are stored as one JSON array string such as ["manager"], and each call
            // replaces the previous list.
            sharedPreferences.edit().putString(ROLE, gson.toJson(roles)).apply()
        }

        fun isFirstInstalled(context: Context): Boolean {
            // Reads true until saveInstalled runs, because an absent flag defaults to true;
            // cleanUser never touches this file.
            return context.getSharedPreferences("INSTALLATION", Context.MODE_PRIVATE)
                .getBoolean("installation", true)
        }

        fun saveInstalled(context: Context) {
            context.getSharedPreferences("INSTALLATION", Context.MODE_PRIVATE)
                .edit().putBoolean("installation", false).apply()
        }

        fun getUserRoles(context: Context): List<String> {
            val sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
            val roles: String? = sharedPreferences.getString(ROLE, null)
            val gson = Gson()
            // The JSON array is parsed into a List that is cast unchecked to List<String>; with no
            // stored roles the result is an empty list.
            return if (roles != null) gson.fromJson(roles, List::class.java) as List<String> else listOf()
        }

        fun isAdmin(context: Context): Boolean {
            val role: List<String> = getUserRoles(context)

            // Admin means holding manager or superuser, so an empty role list gives false.
            return role.contains("manager") || role.contains("superuser")
        }
    }
}
