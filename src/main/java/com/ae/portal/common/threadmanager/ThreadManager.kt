/*
 * Runs tasks on the main thread, and destroy drops every one still waiting.
 */
package com.ae.portal.common.threadmanager

import android.os.Handler
import android.os.Looper

class ThreadManager {
    private val uiHandler = Handler(Looper.getMainLooper())

    fun postToUIThread(runnable: Runnable) {
        uiHandler.post(runnable)
    }

    /**
     * Drops what is still queued.
     */
    fun destroy() {
        // A null token matches all callbacks and messages on this handler.
        uiHandler.removeCallbacksAndMessages(null)
    }
}
