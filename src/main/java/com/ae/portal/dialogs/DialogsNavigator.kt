/*
 * Shows an alert titled Logs with the message and an OK button.
 */
package com.ae.portal.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog

class DialogsNavigator(private val activity: Activity) {
    fun showLogDialog(message: String) {
        AlertDialog.Builder(activity).setTitle("Logs").setMessage(message).setPositiveButton("OK", null).show()
    }
}
