/*
 * Follows each started activity until MainActivity is reached, then prints the URL the portal
 * loaded and the rows of the floating menu.
 */
package com.ae.portal

import android.app.Activity
import com.ae.portal.view.LandingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a launcher would (see README): the host's part only. The config host is the one
 * that -Dportal.config names, served on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchExample {
    @Test
    fun start() {
        // Fails at once when the portal.config property is not set.
        AeApplication.instance().configUrlProvider.baseUrl = System.getProperty("portal.config")!!
        var activity: Activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        while (activity !is MainActivity) {
            val current = activity
            // Waits until the current screen either finishes or starts another one.
            idleUntil { current.isFinishing || shadowOf(current).peekNextStartedActivity() != null }
            val intent = shadowOf(current).nextStartedActivity
                ?: error("the app stopped at ${current.javaClass.simpleName}")
            @Suppress("UNCHECKED_CAST")
            val next = Class.forName(intent.component!!.className) as Class<Activity>
            // Each next screen is built from the intent that started it, so its extras arrive too.
            activity = Robolectric.buildActivity(next, intent).setup().get()
        }
        println("Portal screen loaded: " + shadowOf(activity.binding.webview).lastLoadedUrl)

        activity.tapFloatingButton()
        println("Floating menu: " + latestDialog().rows().joinToString())
        activity.finish()
    }
}
