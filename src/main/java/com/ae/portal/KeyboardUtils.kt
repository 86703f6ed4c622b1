/*
 * Each registered listener is kept with its content view, so that removeAllKeyboardToggleListeners
 * can detach every one at once.
 */
package com.ae.portal

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard shows or hides, from the content view's visible frame.
 */
object KeyboardUtils {
    private val listeners = mutableMapOf<ViewTreeObserver.OnGlobalLayoutListener, View>()

    fun addKeyboardToggleListener(activity: Activity, listener: (Boolean) -> Unit) {
        val contentView = activity.findViewById<View>(android.R.id.content)
        // Starts as null, so the first layout always reports a state, and after that only changes
        // are reported.
        var visible: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val frame = Rect()
            contentView.getWindowVisibleDisplayFrame(frame)
            val height = contentView.rootView.height
            // The keyboard counts as shown when more than 15% of the root height is hidden.
            // Example: a root height of 2000 and a frame bottom of 1400 leave 600 hidden, above
            // 300, so it is shown.
            val nowVisible = height - frame.bottom > height * 0.15
            if (nowVisible != visible) {
                visible = nowVisible
                listener(nowVisible)
            }
        }
        contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // The view is stored because removal needs that view's tree observer.
        listeners[layoutListener] = contentView
    }

    fun removeAllKeyboardToggleListeners() {
        // Removes the listeners of every activity that registered, not just one.
        listeners.forEach { (listener, view) -> view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        listeners.clear()
    }
}
