/*
 * Checks the portal screen's floating menu from end to end. Each test serves a portal through
 * LoopbackServer and launches it from the landing screen with launchPortal. It then opens the menu
 * and clicks a row by its label through pick. The assertions read Robolectric shadows and the
 * shared state kept in AppRepo, AeApplication and AppConfig: the WebView's last URL and cache
 * flag, and the next started activity. The server is closed after every test.
 */
package com.ae.portal

import android.content.DialogInterface
import android.content.Intent
import android.webkit.CookieManager
import android.widget.TextView
import com.ae.portal.datamodel.FunctionMenuData
import com.ae.portal.repo.AppRepo
import com.ae.portal.view.LandingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The floating menu's entries, from the running app (landing, then the portal screen). */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    /**
     * JUnit builds a new MenuTest for every test, so each test gets its own server on a port taken
     * freshly from ServerSocket(0).
     */
    private val server = LoopbackServer()

    @After
    fun stop() = server.close()

    /**
     * servePortal must run before launchPortal, because it points the config URL provider at this
     * server, and the landing screen reads that config on launch. [extra] is spliced into the
     * config JSON after functionMenuList, so it must begin with a comma.
     */
    private fun portal(extra: String = ""): MainActivity {
        server.servePortal(extra = extra)
        return launchPortal().get()
    }

    /**
     * A tap with no hold opens the menu dialog. click then picks the first row that starts with
     * [entry] and idles the main looper, so the work the row posts has run before any assertion.
     */
    private fun MainActivity.pick(entry: String) {
        tapFloatingButton()
        latestDialog().click(entry)
    }

    @Test
    fun homeLoadsTheHomeUrlAgain() {
        val main = portal()
        // Loading about:blank first means the assertion can only pass if Home really loads the
        // home URL again, and not just because the first load was the last one.
        main.binding.webview.loadUrl("about:blank")
        main.pick("Home")
        assertEquals(server.url, shadowOf(main.binding.webview).lastLoadedUrl)
    }

    @Test
    fun homeWithoutAHomeUrlOpensTheLandingScreen() {
        // With an empty domain URL and a menu holding only home, MainActivity is built without the
        // landing screen, and Home is expected to start LandingActivity.
        AppRepo.domainUrl = ""
        AppRepo.functionMenuList = listOf(FunctionMenuData("home"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.pick("Home")
        assertEquals(LandingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun cleanCacheForgetsEverythingAndLandsAfresh() {
        // The demo game list gives AppConfig a non-empty list, so the later isEmpty check shows
        // that Clean cache cleared it.
        val main = portal(""", "demoGameList": [{"lanuchUrl": "${server.url}game.html"}]""")
        // The token and cookie give Clean cache something to forget, so that the empty token and
        // the null cookie below prove it acted.
        AeApplication.instance().setToken("token")
        CookieManager.getInstance().setCookie(server.url, "a=b")
        main.pick("Clean cache")
        assertTrue(shadowOf(main.binding.webview).wasClearCacheCalled())
        assertNull(CookieManager.getInstance().getCookie(server.url))
        assertEquals("", AeApplication.instance().token)
        assertTrue(AppConfig.getInstance().demoGameList.isEmpty())
        assertTrue(AppRepo.dispatchDomainList.isEmpty())
        assertEquals(LandingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun openInBrowserSendsTheHomeUrlOut() {
        val main = portal()
        main.pick("Open in browser")
        val sent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals(server.url, sent.dataString)
    }

    @Test
    fun chooseConnectionLoadsThePickedDomainAndTheMonitorFollowsIt() {
        // other.servePortal must run before server.servePortal: each call repoints the config base
        // URL, and the last one wins. The config therefore comes from server and lists both hosts.
        // The 1000 ms delay makes other the slow host.
        LoopbackServer().use { other ->
            other.servePortal()
            other.delayMs = 1000
            server.servePortal(listOf(server.url, other.url))
            val main = launchPortal().get()
            main.pick("Choose connection")
            // Profiling runs in the background, so the dialog's adapter fills only after some
            // looper turns.
            idleUntil { latestDialog().listView.adapter.count == 2 }
            val rows = latestDialog().rows()
            // A row reads as its position, then the seconds with two decimals, then labels
            // separated by two spaces. The fast home host is Best and also Current.
            assertTrue(rows[0], rows[0].matches(Regex("1: 0\\.\\d\\ds {2}Best {2}Current")))
            assertTrue(rows[1], rows[1].matches(Regex("2: 1\\.\\d\\ds {2}Poor")))
            // other is closed before it is picked. The monitor, once it watches the new domain,
            // then finds it silent, and the wait for clearCache at the end shows that it switched
            // hosts.
            other.close()
            latestDialog().click("2:")
            assertEquals(other.url, AppRepo.domainUrl)
            assertEquals(other.url, shadowOf(main.binding.webview).lastLoadedUrl)
            idleUntil { shadowOf(main.binding.webview).wasClearCacheCalled() }
        }
    }

    @Test
    fun logsShowTheChecksumOrThatItsFetchFailed() {
        val main = portal()
        main.pick("Logs")
        val message = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The lines are the checksum served at rc0prod/checksum, the EC flag from useECResource
        // and a build number, each followed by a blank line.
        assertEquals("[CheckSum]:sum-42\n\n[EcStatus]:false\n\n[BuildNumber]:3810\n\n", message)

        // A checksum that is an HTML page instead of a plain sum is expected to be shown as a
        // failed fetch.
        AeApplication.instance().checkSumNew = "<!DOCTYPE html><html></html>"
        main.pick("Logs")
        assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text
            .startsWith("[CheckSum]:Check sum fetch fail, please try again later"))
    }

    @Test
    fun demoGameLoadsItsUrl() {
        val main = portal(""", "demoGameList": [{"lanuchUrl": "${server.url}game.html"}]""")
        // The one demo game adds the row labelled AELIVETEST, and picking it loads that game's
        // lanuchUrl.
        main.pick("AELIVETEST")
        assertEquals("${server.url}game.html", shadowOf(main.binding.webview).lastLoadedUrl)
    }

    @Test
    fun longPressShowsTheLineInfoAndReprofiles() {
        val main = portal()
        // The touch is held 5100 ms in real time, and the up event's time is shifted by the same
        // amount, so the app sees a long press.
        main.tapFloatingButton(holdMs = 5100)
        // The line-info dialog may take looper turns to appear, so the wait covers both its
        // absence and its text.
        idleUntil { ShadowDialog.getLatestDialog() != null && "RegistrationId: " in latestDialog().texts() }
        val picker = latestDialog()
        // texts joins every TextView in view order with newlines, so this checks the connection
        // title followed by the agent and registration id labels.
        assertTrue(picker.texts(), "Choose connection\nAgent: UlAgent:\nRegistrationId: " in picker.texts())
        // The positive button reprofiles, and the test expects a new dialog to replace the picker
        // and the picker to close.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { latestDialog() !== picker }
        assertTrue(!picker.isShowing)
        // With only one domain configured, its single row is both Best and Current.
        assertTrue(latestDialog().rows().single().endsWith("Best  Current"))
    }
}
