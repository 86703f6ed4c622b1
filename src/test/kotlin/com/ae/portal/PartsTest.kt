/*
 * Calls two components directly, with no menu. First, DownloadDialog is shown over a running
 * portal screen and fed loopback URLs; the test traces its message, speed, percent, progress bar
 * and listener calls while the activity is paused, stopped and resumed. Second, ConnectionProfiler
 * and ConnectionPickerAdapter are fed a slow host, a port that refuses connections and a fast
 * host; the test checks the ranking and the text of each row.
 */
package com.ae.portal

import android.graphics.Color
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Parts that no screen opens yet, called as their own code expects. */
@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val server = LoopbackServer()

    @After
    fun stop() = server.close()

    @Test
    fun downloadDialogFetchesTheFilesInTurnAndGoesOnAfterAFailure() {
        server.servePortal()
        // Five characters repeated 20,480 times make 102,400 bytes, which is 100 KB.
        val alpha = "alpha".repeat(20_480)
        server.pages["/files/a.txt"] = alpha
        server.pages["/files/c.txt"] = "gamma"
        val portal = launchPortal()
        val main = portal.get()
        val downloaded = mutableListOf<String>()
        var finished = 0
        val dialog = DownloadDialog.newInstance()
        // missing.txt has no page, so the server answers it with a 404, between two files that
        // succeed.
        dialog.setFilelist(listOf("a.txt", "missing.txt", "c.txt").map { "${server.url}files/$it" })
        dialog.setListener(object : DownloadDialog.DownloadDialogListener {
            override fun onFileDownloaded(filename: String, buffer: ByteArray) { downloaded += "$filename=${String(buffer)}" }
            override fun onFinish() { finished++ }
        })
        // The delay is set only after the launch, so the launch stays fast, while each file now
        // takes at least 200 ms and the progress can be seen between files.
        server.delayMs = 200
        val opened = System.currentTimeMillis()
        dialog.show(main.supportFragmentManager, "download")
        main.supportFragmentManager.executePendingTransactions()
        val view = { id: Int -> dialog.requireView().findViewById<TextView>(id) }
        // The message shows the second file's name only once a.txt is done, and that is when the
        // speed is read.
        idleUntil { view(R.id.download_message).text == "missing.txt" }
        // a.txt's 100 KB came in no longer than the time since the dialog opened.
        val rate = view(R.id.download_bandwidth).text.removeSuffix(" KB/s").toString().toDouble()
        // For example, if 0.5 s passed since opening, the bound is 100 / 0.5 = 200 KB/s. The
        // dialog timed a shorter span, so its rate must be at least that.
        assertTrue(rate >= 100 / ((System.currentTimeMillis() - opened) / 1000.0))

        // The user leaves and comes back during the download, then leaves again until it ends.
        portal.pause().stop().restart().resume().pause().stop()
        idleUntil { view(R.id.download_message).text.startsWith("missing.txt\n\n") }
        // After missing.txt fails, the bar still shows 33%, one of three files, so only successful
        // files move the progress.
        assertEquals("33%", view(R.id.download_progress_text).text.toString())

        idleUntil { finished > 0 }
        assertEquals(listOf("a.txt=$alpha", "c.txt=gamma"), downloaded)
        // Two successes out of three give progress 2. 2/3 ≈ 66.7 shows as 67% and 1/3 ≈ 33.3 as
        // 33%, so the percent rounds to the nearest whole.
        assertEquals(2, dialog.requireView().findViewById<ProgressBar>(R.id.download_progress).progress)
        assertEquals("67%", view(R.id.download_progress_text).text.toString())
        // The message stays red after the earlier failure even though the last file succeeded.
        assertEquals(Color.RED, view(R.id.download_message).currentTextColor)
        // The dialog is expected to dismiss itself, and onFinish to run exactly once.
        idleUntil { !dialog.isAdded }
        assertEquals(1, finished)
    }

    @Test
    fun connectionPickerListsProfiledUrlsFastestFirst() {
        // A server is opened and closed at once, leaving a port where nothing listens.
        val deadPort = LoopbackServer().use { it.port }
        LoopbackServer().use { slow ->
            slow.pages["/check"] = "ok"
            slow.delayMs = 1000
            server.pages["/check"] = "ok"
            val urls = listOf(slow.url, "http://127.0.0.1:$deadPort/", server.url)
            // The rows are read with no waiting, so profile is expected to have finished when it
            // returns.
            val profiler = ConnectionProfiler(urls).apply { profile("check") }
            // Passing server.url as the current URL is what marks its row Current.
            val adapter = ConnectionPickerAdapter(RuntimeEnvironment.getApplication(), profiler, server.url)
            adapter.setShowDebug(true)
            val rows = (0 until adapter.count).map { (adapter.getView(it, null, null) as TextView).text.toString() }
            assertEquals(3, rows.size)
            // Rows keep their list position as the number, so the fast host listed third comes
            // first as 3:. Debug mode adds the URL on a second line.
            assertTrue(rows[0], rows[0].matches(Regex("3: 0\\.\\d\\ds {2}Best {2}Current\n${server.url}")))
            assertTrue(rows[1], rows[1].matches(Regex("1: 1\\.\\d\\ds {2}Poor\n${slow.url}")))
            // The dead port's row has no text.
            assertEquals("", rows[2])
        }
    }
}
