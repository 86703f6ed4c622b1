package com.ae.common.firebase

import javax.inject.Inject

class FirebaseHelper @Inject constructor() {
  /**
   * The white-label codes that ship Firebase settings and use FCM; rc0 ships none.
   */
  private val list = listOf<String>()

  /**
   * True only when list contains "rc0"; with list empty this returns false.
   */
  fun isNeedFcm(): Boolean {
    return list.contains("rc0")
  }
}
