package com.dalvonix.guangliyongjing.support

import android.content.Context
import com.dalvonix.guangliyongjing.MyApplication
import com.dalvonix.guangliyongjing.net.UserMapper
import com.dalvonix.guangliyongjing.server.BackendServer
import com.lzy.okgo.OkGo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL

/** The backend stand-in for the tests: one server on a free port, the app pointed at it. */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also {
            val url = "http://localhost:${it.port()}/"
            listOf("guangli.server", "wx.oauth.server", "ota.server").forEach { key -> System.setProperty(key, url) }
            UserMapper.BASE_URL = url
        }
    }

    /** Runs the main looper until [done] holds: the app's answers arrive from OkHttp's threads. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** A request as the app makes it, straight from the test: the answer as JSON. */
    fun call(path: String, json: String = "{}", token: String = "", get: Boolean = false): JsonObject {
        val connection = URL("http://localhost:${server.port()}/$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("user-token", token)
        connection.setRequestProperty("language", "ch")
        if (!get) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    /** Signs [phone] in at the server only: its token and user id. */
    fun login(phone: String): Pair<String, String> {
        call("user/sendCode", """{"mobile":"$phone","type":"3","is_test":"0"}""")
        val login = call("user/login", """{"mobile":"$phone","code":"${server.lastCode(phone)}"}""")
        val user = login.getAsJsonObject("data").getAsJsonObject("userinfo")
        return user.get("user_token").asString to user.get("id").asString
    }

    /** Signs [phone] in at the server and stores the login as the app does; returns the token. */
    fun signIn(context: Context, phone: String): String {
        val (token, id) = login(phone)
        MyApplication.setFirst(context, "1")
        MyApplication.setCookie(context, token)
        MyApplication.setUserId(context, id)
        return token
    }

    /** Waits until none of the app's requests is on the wire, then delivers their answers. */
    fun settle() {
        waitFor { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        ShadowLooper.idleMainLooper()
    }

    /** Runs [block] with the app pointed where nothing answers, so the requests it sends fail. */
    fun offline(block: () -> Unit) {
        val url = UserMapper.BASE_URL
        UserMapper.BASE_URL = "http://localhost:1/"
        try { block() } finally { UserMapper.BASE_URL = url }
    }

    /** Runs [block] while the server holds its answers back: they come only after it. */
    fun <T> stalled(block: () -> T): T = synchronized(server) { block() }
}
