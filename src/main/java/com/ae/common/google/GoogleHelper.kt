/*
 * signIn asks the Identity sign-in client for a Google ID token and lets the user pick from every
 * account on the device, not only ones that signed in before. On success it starts the returned
 * pending intent through the stored launcher. The activity sends that launcher's result to
 * onActivityResult, which turns it into exactly one listener call: onSuccess with the token,
 * onFailure with a message, or onCancel.
 */
package com.ae.common.google

import android.app.Activity.RESULT_OK
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.ae.portal.AeApplication
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import javax.inject.Inject

/**
 * Google One Tap sign-in through the Identity API; setOneTapLauncher must be called before signIn,
 * and results reach the last registered listener.
 */
class GoogleHelper @Inject constructor() {

  interface SignInListener {
    fun onSuccess(token: String)
    fun onFailure(message: String)
    fun onCancel()
  }

  /**
   * Stays null until registerListener runs; while it is null, every result is dropped without a
   * call.
   */
  private var signInListener: SignInListener? = null
  /**
   * Read only inside beginSignIn's success callback, so if the launcher was never set, that
   * callback throws UninitializedPropertyAccessException rather than signIn itself.
   */
  private lateinit var oneTapLauncher: ActivityResultLauncher<IntentSenderRequest>

  fun registerListener(signInListener: SignInListener) {
    this.signInListener = signInListener
  }

  fun setOneTapLauncher(oneTapLauncher: ActivityResultLauncher<IntentSenderRequest>) {
    this.oneTapLauncher = oneTapLauncher
  }

  fun signIn(context: Context, serverClientId: String) {
    val request = BeginSignInRequest.builder()
      .setGoogleIdTokenRequestOptions(
        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
          .setSupported(true)
          .setServerClientId(serverClientId)
          .setFilterByAuthorizedAccounts(false)
          .build())
      .build()
    Identity.getSignInClient(context).beginSignIn(request)
      .addOnSuccessListener { oneTapLauncher.launch(IntentSenderRequest.Builder(it.pendingIntent.intentSender).build()) }
      .addOnFailureListener { signInListener?.onFailure(it.message ?: "Login failure.") }
  }

  fun onActivityResult(result: ActivityResult) {
    // Any code other than RESULT_OK, including RESULT_CANCELED, counts as a cancel.
    when (result.resultCode) {
      RESULT_OK -> {
        // A RESULT_OK result without data is reported as a failure, not a cancel.
        val data = result.data ?: run {
          signInListener?.onFailure("Login failure.")
          return
        }
        try {
          // Uses the application context, so AeApplication.onCreate must already have set the
          // instance.
          val credential = Identity.getSignInClient(AeApplication.instance()).getSignInCredentialFromIntent(data)
          // A credential that carries no ID token is reported as "Cannot get token.".
          credential.googleIdToken?.let { signInListener?.onSuccess(it) }
            ?: signInListener?.onFailure("Cannot get token.")
        } catch (e: Exception) {
          // Errors thrown while the credential is read from the intent arrive here, with their
          // message when they have one.
          signInListener?.onFailure(e.message ?: "Cannot get token.")
        }
      }
      else -> signInListener?.onCancel()
    }
  }
}
