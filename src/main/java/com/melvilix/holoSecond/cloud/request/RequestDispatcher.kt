package com.melvilix.holoSecond.cloud.request

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.melvilix.holoSecond.cloud.data.model.CustomNotificationResponse
import com.melvilix.holoSecond.cloud.data.model.TaskData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import unnamed.UserDataResponse
import java.io.IOException
import java.util.LinkedList

/**
 * Calls the app's server. Every answer is JSON with code (0 = success) and message; it reaches the
 * callback on the main thread, or null when the call or its parsing failed. The signed-in user is
 * named by the token header.
 */
class RequestDispatcher {
    companion object {
        /** The server's address: the server stand-in (stubs/server) on this machine. */
        const val SERVER_URL = "http://127.0.0.1:8686/"

        private val client = OkHttpClient()
    }

    private val gson = Gson()
    private val handler = Handler(Looper.getMainLooper())

    fun login(mobile: String, password: String, callback: RequestCallback<DataResponse<LoginData>>) {
        call("login", null, FormBody.Builder().add("mobile", mobile).add("password", password).build(), callback)
    }

    fun getUserInfo(token: String, callback: RequestCallback<UserDataResponse>) {
        call("user", token, null, callback)
    }

    fun changePassword(token: String, oldPassword: String, password: String, callback: RequestCallback<EmptyResponse>) {
        val body = FormBody.Builder().add("old_password", oldPassword).add("password", password).build()
        call("user/password", token, body, callback)
    }

    fun getVerification(token: String, callback: RequestCallback<DataResponse<Verification>>) {
        call("user/verification", token, null, callback)
    }

    fun submitVerification(token: String, realName: String, idNumber: String, callback: RequestCallback<EmptyResponse>) {
        val body = FormBody.Builder().add("real_name", realName).add("id_number", idNumber).build()
        call("user/verification", token, body, callback)
    }

    fun cancelAccount(token: String, id: String, callback: RequestCallback<EmptyResponse>) {
        call("user/cancel", token, FormBody.Builder().add("id", id).build(), callback)
    }

    fun getNotifications(token: String, callback: RequestCallback<CustomNotificationResponse>) {
        call("notifications", token, null, callback)
    }

    /** The tasks offered to the user that nobody has accepted yet. */
    fun getOfferedTasks(token: String, callback: RequestCallback<DataResponse<List<TaskData>>>) {
        call("tasks/offered", token, null, callback)
    }

    fun acceptTask(token: String, code: String, callback: RequestCallback<EmptyResponse>) {
        call("tasks/accept", token, FormBody.Builder().add("code", code).build(), callback)
    }

    /** The user's tasks of one type, or of every type when type is null. */
    fun getTasks(token: String, type: String?, callback: RequestCallback<DataResponse<List<TaskData>>>) {
        call(if (type == null) "tasks" else "tasks?type=$type", token, null, callback)
    }

    /** Sends every field of body as a form field and each image as a file part "images". */
    fun createTaskLog(
        token: String, body: JsonObject, images: LinkedList<ImagesMapping>, callback: RequestCallback<EmptyResponse>
    ) {
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
        body.entrySet().forEach { multipart.addFormDataPart(it.key, it.value.asString) }
        images.forEach {
            multipart.addFormDataPart("images", it.fileName, it.bytes.toRequestBody("image/*".toMediaType()))
        }
        call("task_log", token, multipart.build(), callback)
    }

    private inline fun <reified T> call(path: String, token: String?, body: RequestBody?, callback: RequestCallback<T>) {
        val type = object : TypeToken<T>() {}.type
        val request = Request.Builder().url(SERVER_URL + path)
        token?.let { request.header("token", it) }
        body?.let { request.post(it) }
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callback.onResponse(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: T? = try {
                    gson.fromJson<T>(response.body!!.string(), type)
                } catch (e: Exception) {
                    null
                }
                handler.post { callback.onResponse(result) }
            }
        })
    }
}
