/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on loopback
 * (NanoHTTPD), its state in memory, seeded from data.json beside this file. Every answer is JSON
 * with code (0 = success) and message, plus data where the app reads one, computed from that state.
 * A token is issued at log-in and checked on every other call (header "token").
 * On its own: mvn -q compile exec:java -Dexec.mainClass=server.BackendServerKt
 */
package server

import com.google.gson.Gson
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.util.UUID

class BackendServer(port: Int = 8686, dataFile: String = "stubs/server/data.json") : NanoHTTPD("127.0.0.1", port) {
    class User(
        val id: Int, val mobile: String, var password: String, val name: String, val roles: List<String>,
        var cancelled: Boolean, var realName: String?, var idNumber: String?
    )

    class SubTask(var completed: Int, val total: Int)

    class Task(
        val code: String, val type: String, val name: String, val region: String, val product: String,
        val manufacture: String, val quantity: Int, val summary: String, val survey: String?,
        val subTask: Map<String, SubTask>?, val offeredTo: List<Int>, var acceptedBy: Int?
    )

    class Notification(val userId: Int, val content: String, val time: String)

    class Data(val users: List<User>, val tasks: List<Task>, val notifications: List<Notification>)

    /** A task log as it reached the server: its form fields (location included) and its images. */
    class TaskLog(val userId: Int, val fields: Map<String, String>, val images: List<Pair<String, ByteArray>>)

    private val gson = Gson()
    val data: Data = gson.fromJson(File(dataFile).readText(), Data::class.java)
    val taskLogs = ArrayList<TaskLog>()
    private val tokens = HashMap<String, User>()

    override fun serve(session: IHTTPSession): Response {
        // Bodies are UTF-8, multipart field names included, whatever the content type says.
        session.headers["content-type"]?.let { session.headers["content-type"] = "$it; charset=UTF-8" }
        val files = HashMap<String, String>()
        if (session.method == Method.POST) {
            session.parseBody(files)
        }
        val answer = synchronized(this) {
            answer(session.uri.trim('/'), session.method, session.headers["token"], session.parameters, files)
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(answer))
    }

    private fun answer(
        path: String, method: Method, token: String?, parameters: Map<String, List<String>>, files: Map<String, String>
    ): Map<String, Any?> {
        val params = parameters.mapValues { it.value.first() }
        if (path == "login") {
            return login(params)
        }
        val user = tokens[token] ?: return failure(401, "登录已失效，请重新登录")
        return when (path) {
            "user" -> success(mapOf("name" to user.name, "mobile" to user.mobile, "id" to user.id))
            "user/password" -> if (params["old_password"] != user.password) {
                failure(1, "原密码错误")
            } else {
                user.password = params["password"]!!
                success(null)
            }
            "user/verification" -> if (method == Method.POST) {
                user.realName = params["real_name"]
                user.idNumber = params["id_number"]
                success(null)
            } else {
                success(mapOf("verified" to (user.realName != null), "realName" to user.realName))
            }
            "user/cancel" -> if (params["id"] != user.id.toString()) {
                failure(1, "只能注销自己的帐号")
            } else {
                user.cancelled = true
                tokens.values.removeAll { it == user }
                success(null)
            }
            "notifications" -> success(data.notifications.filter { it.userId == user.id })
            "tasks/offered" -> success(data.tasks.filter { it.acceptedBy == null && user.id in it.offeredTo })
            "tasks/accept" -> acceptTask(user, params["code"])
            "tasks" -> success(data.tasks.filter { it.acceptedBy == user.id && params["type"] in listOf(null, it.type) })
            "task_log" -> createTaskLog(user, params, files)
            else -> failure(404, "接口不存在")
        }
    }

    private fun login(params: Map<String, String>): Map<String, Any?> {
        val user = data.users.find { it.mobile == params["mobile"] }
        return when {
            user == null || user.password != params["password"] -> failure(1, "手机号或密码错误")
            user.cancelled -> failure(1, "帐号已注销")
            else -> {
                val token = UUID.randomUUID().toString()
                tokens[token] = user
                success(mapOf("token" to token, "roles" to user.roles))
            }
        }
    }

    private fun acceptTask(user: User, code: String?): Map<String, Any?> {
        val task = data.tasks.find { it.code == code && user.id in it.offeredTo }
        return when {
            task == null -> failure(1, "任务不存在")
            task.acceptedBy != null -> failure(1, "任务已被接受")
            else -> {
                task.acceptedBy = user.id
                success(null)
            }
        }
    }

    /**
     * Stores the log and raises the completed count of the task's customer that it names.
     */
    private fun createTaskLog(
        user: User, params: Map<String, String>, files: Map<String, String>
    ): Map<String, Any?> {
        val task = data.tasks.find { it.code == params["task_id"] && it.acceptedBy == user.id }
        if (task == null || task.type != params["task_type_abbr"]) {
            return failure(1, "任务不存在")
        }
        if (params["location[lat]"] == null) {
            return failure(1, "缺少位置信息")
        }
        // NanoHTTPD keeps the first file part of one name under that name and each further one under
        // that name plus a count from 1 on, in the parameters (its file name) and in the files alike.
        val imageKeys = generateSequence(0) { it + 1 }.map { if (it == 0) "images" else "images$it" }
            .takeWhile { it in files }.toList()
        val images = imageKeys.map { params[it]!! to File(files[it]!!).readBytes() }
        taskLogs.add(TaskLog(user.id, params - imageKeys, images))
        params["客户名称"]?.let { task.subTask?.get(it) }?.let { it.completed++ }
        return success(null)
    }

    private fun success(data: Any?) = mapOf("code" to 0, "message" to "操作成功", "data" to data)

    private fun failure(code: Int, message: String) = mapOf("code" to code, "message" to message)
}

/**
 * Starts the server on its own, on port 8686 or the first argument, until the process is stopped.
 */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8686
    BackendServer(port).start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("Server stand-in listening on http://127.0.0.1:$port/")
    Thread.currentThread().join()
}
