package com.ae.portal

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.ae.portal.datamodel.AutoLineData
import com.ae.portal.view.LandingActivity

/**
 * At 100 the loading text is hidden.
 */
suspend fun updateProgressTask(activity: MainActivity, progress: Int) {
    // Below 100 nothing changes; the text is never shown again here.
    if (progress >= 100) {
        activity.binding.statusText.visibility = View.GONE
    }
}

/**
 * The config and domains were just cleared: the landing screen loads them afresh.
 */
suspend fun clearCacheTask(activity: MainActivity) {
    // The landing screen is started before this activity finishes.
    activity.startActivity(Intent(activity, LandingActivity::class.java))
    activity.finish()
}

suspend fun chooseLineTask(activity: MainActivity) {
    // The lines go to the picker without the debug information.
    activity.startLineProfiler { activity.showHomeConnectionPicker(it) }
}

/**
 * Shows the line picker with the debug information.
 */
class LineProfilerCallback(private val activity: MainActivity) : (List<AutoLineData>) -> Unit {
    override fun invoke(lines: List<AutoLineData>) {
        activity.showHomeConnectionPicker(lines, true)
    }
}

/**
 * Closes the picker that asked for the new timing and shows the picker again.
 */
class ConnectionPickerCallback(
    private val dialog: DialogInterface,
    private val activity: MainActivity
) : (List<AutoLineData>) -> Unit {
    override fun invoke(lines: List<AutoLineData>) {
        // The old dialog is dismissed first, so only one picker is showing.
        dialog.dismiss()
        activity.showHomeConnectionPicker(lines)
    }
}
