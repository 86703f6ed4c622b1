package com.ae.portal

import android.app.Activity
import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import com.ae.portal.view.LandingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as a launcher would (see README): the host's part only. The config host is the one
 * that -Dportal.config names, served on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchExample {
    @Test
    fun start() {
        AeApplication.instance().configUrlProvider.baseUrl = System.getProperty("portal.config")!!
        var activity: Activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        while (activity !is MainActivity) {
            val current = activity
            idleUntil { current.isFinishing || shadowOf(current).peekNextStartedActivity() != null }
            val intent = shadowOf(current).nextStartedActivity
                ?: error("the app stopped at ${current.javaClass.simpleName}")
            @Suppress("UNCHECKED_CAST")
            val next = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(next, intent).setup().get()
        }
        println("Portal screen loaded: " + shadowOf(activity.binding.webview).lastLoadedUrl)

        val now = SystemClock.uptimeMillis()
        activity.binding.imgDrag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        activity.binding.imgDrag.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        val items = menu.listView.adapter
        println("Floating menu: " + (0 until items.count).joinToString { items.getItem(it).toString() })
        activity.finish()
    }
}
