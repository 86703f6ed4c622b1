package com.ae.portal

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ae.portal.view.LandingActivity
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/** A loopback HTTP server answering the paths in [pages] after [delayMs]; any other path is a 404. */
class LoopbackServer(val port: Int = ServerSocket(0).use { it.localPort }) : AutoCloseable {
    val pages = ConcurrentHashMap<String, String>()
    @Volatile var delayMs = 0L
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            Thread.sleep(delayMs)
            val body = pages[exchange.requestURI.path]?.toByteArray()
            // A length of -1 sends the 404 with no body.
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
        // extra goes just before the closing brace, so it must begin with a comma.
        pages["/rc0prod/config.json"] = """{"dispatchDomainList": [${domains.joinToString { "\"$it\"" }}],
            "checkUrlPath": "check.txt?t=", "isShowInfo": true, "useECResource": false,
            "functionMenuList": [{"type": "home"}, {"type": "cache"}, {"type": "openbrowser", "url": ""},
            {"type": "chooseline"}, {"type": "logs"}] $extra}"""
        // This points the app's config host at this server.
        AeApplication.instance().configUrlProvider.baseUrl = "${url}rc0prod/"
    }

    override fun close() = server.stop(0)
}

/** Runs the main looper, its clock with it, until [condition] holds, while background work goes on. */
fun idleUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // The timeout counts wall-clock time, not looper time.
        check(System.currentTimeMillis() < end) { "timed out" }
        // This advances the looper clock by 10 ms, so delayed posts run, while the sleep lets
        // server and worker threads progress in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Touches the floating button, holding it for [holdMs]. */
fun MainActivity.tapFloatingButton(holdMs: Long = 0) {
    val down = SystemClock.uptimeMillis()
    binding.imgDrag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    // The hold passes both on the wall clock and in the event times, so the press is as long
    // either way it is timed.
    Thread.sleep(holdMs)
    binding.imgDrag.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, 0f, 0f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The dialog on top, and its list's row labels. */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.rows() = (0 until listView.adapter.count).map {
    (listView.adapter.getView(it, null, listView) as TextView).text.toString()
}

/** Every text that the dialog shows. */
fun AlertDialog.texts(): String {
    fun collect(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
        else -> emptyList()
    }
    return collect(window!!.decorView).joinToString("\n")
}

/** Clicks the row that starts with [label] and runs what it posts. */
fun AlertDialog.click(label: String) {
    // A label that begins no row gives position -1.
    val position = rows().indexOfFirst { it.startsWith(label) }
    listView.performItemClick(listView.adapter.getView(position, null, listView), position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the launcher as the app does and opens the portal screen that it starts. */
fun launchPortal(): ActivityController<MainActivity> {
    val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
    // The landing screen finishes once it has started the portal screen, and its intent is reused
    // here.
    idleUntil { landing.isFinishing }
    val intent = shadowOf(landing).nextStartedActivity
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}
