/*
 * Runs LINE Login through an Activity Result launcher and reports the outcome to one registered
 * listener. Callers pass a launcher to setOneTapLauncher before signIn and forward that launcher's
 * ActivityResult to onActivityResult, which becomes onSuccess with the raw ID token, onFailure or
 * onCancel.
 */
package com.ae.common.line

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult
import javax.inject.Inject

class LineHelper @Inject constructor() {

  interface SignInListener {
    fun onSuccess(token: String)
    fun onFailure(message: String)
    fun onCancel()
  }

  private var signInListener: SignInListener? = null
  /**
   * Must be set before signIn, since reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var oneTapLauncher4Line: ActivityResultLauncher<Intent>

  private fun getLoginIntent(context: Context, channelId: String): Intent {
    // The OPENID_CONNECT scope is what lets the result carry the ID token that onActivityResult
    // reads.
    return LineLoginApi.getLoginIntent(context, channelId, LineAuthenticationParams.Builder()
      .scopes(listOf(Scope.PROFILE, Scope.OPENID_CONNECT))
      .build())
  }

  fun registerListener(signInListener: SignInListener) {
    this.signInListener = signInListener
  }

  fun setOneTapLauncher(oneTapLauncher4Line: ActivityResultLauncher<Intent>) {
    this.oneTapLauncher4Line = oneTapLauncher4Line
  }

  fun signIn(context: Context, channelId: String) {
    val loginIntent: Intent = getLoginIntent(context, channelId)
    oneTapLauncher4Line.launch(loginIntent)
  }

  /**
   * Any result code other than RESULT_OK reaches the listener as onCancel, failures included. With
   * no listener registered, every outcome is dropped.
   */
  fun onActivityResult(result: ActivityResult) {
    when (result.resultCode) {
      RESULT_OK -> {
        val data: Intent = result.data ?: run {
          this.signInListener?.onFailure("Login failure.")
          return@onActivityResult
        }
        val loginResult: LineLoginResult = LineLoginApi.getLoginResultFromIntent(data)
        loginResult.lineIdToken?.rawString?.let {
          signInListener?.onSuccess(it)
        } ?: kotlin.run {
          signInListener?.onFailure("Cannot get token.")
        }
      }
      else -> {
        signInListener?.onCancel()
      }
    }
  }
}
