package com.ae.portal

import android.view.View
import android.widget.Button
import com.ae.portal.repo.AppRepo
import com.ae.portal.view.LandingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the landing flow against servers on the loopback address.
 */
@RunWith(RobolectricTestRunner::class)
class LandingTest {
    @Test
    fun opensThePortalOnTheDomainThatAnswers() {
        // The port is taken from a server that is already closed, so nothing listens on it.
        val deadPort = LoopbackServer().use { it.port }
        LoopbackServer().use { server ->
            server.servePortal(listOf("http://127.0.0.1:$deadPort/", server.url))
            val main = launchPortal().get()
            assertEquals(server.url, AppRepo.domainUrl)
            assertEquals(server.url, shadowOf(main.binding.webview).lastLoadedUrl)
            // The checksum body that the test server serves must end up in the application.
            assertEquals("sum-42", AeApplication.instance().checkSumNew)
        }
    }

    @Test
    fun retryGoesOnOnceTheConfigHostIsUp() {
        val port = LoopbackServer().use { it.port }
        // The config host's port is closed, so the first load fails.
        AeApplication.instance().configUrlProvider.baseUrl = "http://127.0.0.1:$port/rc0prod/"
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        val retry = landing.findViewById<Button>(R.id.landing_retry)
        // The retry button shows only after load has failed.
        idleUntil { retry.visibility == View.VISIBLE }

        // A server opens on the same port, so the retried load finds the config.
        LoopbackServer(port).use { server ->
            server.servePortal()
            retry.performClick()
            // finish is called only after MainActivity has been started.
            idleUntil { landing.isFinishing }
            assertEquals(MainActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        }
    }
}
