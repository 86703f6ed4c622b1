/*
 * Checks how LineHelper and GoogleHelper report sign-in outcomes through the portal screen's
 * result launchers. One listener implements both listener interfaces and records each call in
 * events, so each test ends with a single ordered comparison. LINE results come back through
 * receiveResult on the intent that signIn started. Google results are dispatched straight to the
 * activity result registry under the request code of a launch of the private oneTapLauncher.
 */
package com.ae.portal

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.PendingIntent
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.ae.common.google.GoogleHelper
import com.ae.common.line.LineHelper
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.linecorp.linesdk.auth.LineLoginApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** LINE and Google sign-in through the portal screen's own result launchers. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val server = LoopbackServer()
    private val events = mutableListOf<String>()
    /**
     * A failure's message is dropped, so only the kind of each event and a success's token are
     * compared.
     */
    private val listener = object : LineHelper.SignInListener, GoogleHelper.SignInListener {
        override fun onSuccess(token: String) { events += "success $token" }
        override fun onFailure(message: String) { events += "failure" }
        override fun onCancel() { events += "cancel" }
    }

    @After
    fun stop() = server.close()

    private fun portal(): MainActivity = server.servePortal().let { launchPortal().get() }

    @Test
    fun lineLoginReportsItsResults() {
        val main = portal()
        main.lineHelper.registerListener(listener)
        // Four cases are expected to give success with the token, failure when the token extra is
        // missing, failure with no data, and cancel.
        for ((code, data) in listOf(RESULT_OK to Intent().putExtra(LineLoginApi.EXTRA_ID_TOKEN, "line-token"),
                RESULT_OK to Intent(), RESULT_OK to null, RESULT_CANCELED to null)) {
            // Each case signs in anew, so that a pending request waits for the result.
            main.lineHelper.signIn(main, "channel-1")
            val login = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(LineLoginApi.ACTION_LOGIN, login.action)
            assertEquals("channel-1", login.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID))
            // receiveResult matches the result to the launcher by the intent that was started.
            shadowOf(main).receiveResult(login, code, data)
        }
        assertEquals(listOf("success line-token", "failure", "failure", "cancel"), events)
    }

    @Test
    fun googleOneTapReportsItsResults() {
        val main = portal()
        main.googleHelper.registerListener(listener)
        // This host has no Google Play services: the sign-in cannot begin.
        main.googleHelper.signIn(main, "client-1")
        // Without Play services, the first event is a failure.
        idleUntil { events.isNotEmpty() }

        // What Play services' sign-in screen would answer, through the launcher that signIn uses.
        @Suppress("UNCHECKED_CAST")
        val launcher = MainActivity::class.java.getDeclaredField("oneTapLauncher")
            .apply { isAccessible = true }.get(main) as ActivityResultLauncher<IntentSenderRequest>
        // The credential's one declared constructor is called directly. The seventh argument is
        // expected to come back to the listener as the token.
        val credential = SignInCredential::class.java.declaredConstructors.single().apply { isAccessible = true }
            .newInstance("id", null, null, null, null, null, "google-token", null, null) as SignInCredential
        val signedIn = Intent()
        // The status and the credential are put under the "status" and "sign_in_credential" extra
        // keys, where the helper's result parsing is expected to find them.
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, signedIn, "status")
        SafeParcelableSerializer.serializeToIntentExtra(credential, signedIn, "sign_in_credential")
        for ((code, data) in listOf(RESULT_OK to signedIn, RESULT_OK to null, RESULT_CANCELED to null)) {
            // A launch must come first so the registry has a pending request code to answer. The
            // PendingIntent only carries the request.
            launcher.launch(IntentSenderRequest.Builder(
                PendingIntent.getActivity(main, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)).build())
            main.activityResultRegistry.dispatchResult(shadowOf(main).lastIntentSenderRequest.requestCode, code, data)
        }
        // The failure from the missing Play services comes first, then the three dispatched
        // results in order.
        assertEquals(listOf("failure", "success google-token", "failure", "cancel"), events)
    }
}
