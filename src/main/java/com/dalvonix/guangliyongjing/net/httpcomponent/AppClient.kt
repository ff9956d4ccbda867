/*
 * Builds the OkHttp client that OkGo sends every request through, with fixed connect, read and
 * write timeouts. It also adds an interceptor that can send requests for the listed hosts to
 * another base URL. The interceptor looks up the request's host in redirects, reads the system
 * property named there, and parses that property as a URL. Only when all three steps give a value
 * does it rewrite the scheme, host and port; the path and query stay as they were.
 */
package com.dalvonix.guangliyongjing.net.httpcomponent

import android.app.Application
import com.lzy.okgo.OkGo
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object AppClient {
    /** Fixed outside hosts that a system property may point elsewhere (a stand-in server). */
    private val redirects = mapOf("api.weixin.qq.com" to "wx.oauth.server", "ota.example" to "ota.server")

    fun initOkGo(app: Application) {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val base = redirects[request.url().host()]?.let { System.getProperty(it) }
                    ?.let { HttpUrl.parse(it) }
                if (base == null) chain.proceed(request)
                else chain.proceed(request.newBuilder().url(request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build())
            }
            .build()
        // OkGo requests only get these timeouts and the host rewrite once this call has run.
        OkGo.getInstance().init(app).setOkHttpClient(client)
    }
}
