package com.ae.portal

import android.os.Looper
import com.ae.portal.view.LandingActivity
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap

/** A loopback HTTP server answering the paths in [pages]; any other path is a 404. */
class LoopbackServer(val port: Int = ServerSocket(0).use { it.localPort }) : AutoCloseable {
    val pages = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val body = pages[exchange.requestURI.path]?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    val url = "http://127.0.0.1:$port/"

    /** Serves a portal home page, its check file, and the config host's files for [domains]. */
    fun servePortal(domains: List<String> = listOf(url), extra: String = "") {
        pages["/"] = "<html>home</html>"
        pages["/check.txt"] = "ok"
        pages["/rc0prod/checksum"] = "sum-42"
        pages["/rc0prod/config.json"] = """{"dispatchDomainList": [${domains.joinToString { "\"$it\"" }}],
            "checkUrlPath": "check.txt?t=", "isShowInfo": true, "useECResource": false,
            "functionMenuList": [{"type": "home"}, {"type": "cache"}, {"type": "openbrowser", "url": ""},
            {"type": "chooseline"}, {"type": "logs"}] $extra}"""
        AeApplication.instance().configUrlProvider.baseUrl = "${url}rc0prod/"
    }

    override fun close() = server.stop(0)
}

/** Runs the main looper until [condition] holds, while background work goes on. */
fun idleUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs the launcher as the app does and opens the portal screen that it starts. */
fun launchPortal(): ActivityController<MainActivity> {
    val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
    idleUntil { landing.isFinishing }
    val intent = shadowOf(landing).nextStartedActivity
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}
