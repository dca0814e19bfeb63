// Stand-in for the panel and its control endpoint (no such server can be had here): state in memory,
// seeded from stubs/panel/panel.json; every answer is computed from that state and the request.
package com.pelmelio.panel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

object PanelServer {
    const val PORT = 18090
    const val URL = "http://127.0.0.1:$PORT"
    private val gson = Gson()
    private var server: HttpServer? = null
    private val sessions = mutableMapOf<String, User>()

    lateinit var state: State
        private set

    /**Paths that answer 500, and every path asked for*/
    val down = mutableSetOf<String>()
    val hits = mutableListOf<String>()

    class User(
        val email: String,
        var password: String,
        val is_admin: Boolean,
        var remind_expire: Int,
        var remind_traffic: Int,
        val token: String
    )

    class State(
        val users: List<User>,
        val guestConfig: JsonObject,
        val control: JsonObject,
        val version: JsonObject,
        val userConfig: JsonObject
    )

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("panel stand-in on $URL")
    }

    /**Starts once on 127.0.0.1 and (re)seeds the state*/
    @Synchronized
    fun start() {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
                createContext("/") { exchange -> synchronized(this@PanelServer) { handle(exchange) } }
                executor = Executors.newCachedThreadPool()
                start()
            }
        }
        state = gson.fromJson(File("stubs/panel/panel.json").readText(), State::class.java)
        sessions.clear()
        down.clear()
        hits.clear()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        hits += path
        val body = exchange.requestBody.reader().readText().let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
        val user = sessions[exchange.requestHeaders.getFirst("Authorization")]
        val (status, answer) = when {
            path in down -> 500 to error("服务暂不可用")
            path.startsWith("/control/") -> 200 to mapOf(
                "api" to listOf(URL, Base64.getEncoder().encodeToString("http://localhost:$PORT".toByteArray()), "$URL/void")
            )
            path.startsWith("/void/") -> 200 to error("nothing here")
            path == "/download/app.apk" -> 200 to "APK ${state.version["android_version"].asString}"
            path == "/api/v1/guest/comm/config" -> 200 to data(state.guestConfig)
            path == "/api/v1/guest/app/control" -> 200 to data(state.control)
            path == "/api/v1/guest/app/version" -> 200 to data(state.version)
            path == "/api/v1/passport/auth/login" -> login(body)
            !path.startsWith("/api/v1/user/") -> 404 to error("Not Found")
            user == null -> 403 to error("未登录或登陆已过期")
            path == "/api/v1/user/info" -> 200 to data(user.let { mapOf("email" to it.email, "remind_expire" to it.remind_expire, "remind_traffic" to it.remind_traffic) })
            path == "/api/v1/user/comm/config" -> 200 to data(state.userConfig)
            path == "/api/v1/user/update" -> update(user, body)
            path == "/api/v1/user/changePassword" -> changePassword(user, body)
            else -> 404 to error("Not Found")
        }
        val bytes = (answer as? String ?: gson.toJson(answer)).toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun data(value: Any) = mapOf("data" to value)

    private fun error(message: String, field: String? = null) =
        mapOf("message" to message, "errors" to field?.let { mapOf(it to listOf(message)) })

    private fun JsonObject.text(name: String) = get(name)?.asString.orEmpty()

    private fun login(body: JsonObject): Pair<Int, Any> {
        if (body.text("email").isEmpty()) {
            return 422 to error("邮箱不能为空", "email")
        }
        val user = state.users.find { it.email == body.text("email") && it.password == body.text("password") }
            ?: return 400 to error("邮箱或密码错误")
        val auth = "Bearer " + UUID.randomUUID()
        sessions[auth] = user
        return 200 to data(mapOf("token" to user.token, "auth_data" to auth, "is_admin" to user.is_admin))
    }

    private fun update(user: User, body: JsonObject): Pair<Int, Any> {
        val values = listOf("remind_expire", "remind_traffic").filter { body.has(it) }.associateWith { body[it].asInt }
        values.entries.find { it.value !in 0..1 }?.let { return 422 to error("参数错误", it.key) }
        values["remind_expire"]?.let { user.remind_expire = it }
        values["remind_traffic"]?.let { user.remind_traffic = it }
        return 200 to data(true)
    }

    private fun changePassword(user: User, body: JsonObject): Pair<Int, Any> {
        if (body.text("old_password") != user.password) {
            return 400 to error("旧密码有误")
        }
        if (body.text("new_password").length < 8) {
            return 422 to error("密码必须大于8个字符", "new_password")
        }
        user.password = body.text("new_password")
        return 200 to data(true)
    }
}
