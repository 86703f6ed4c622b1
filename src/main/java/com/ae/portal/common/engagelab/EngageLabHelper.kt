/*
 * Decides from a fixed code list whether EngageLab applies by checking for rc0, and reads the
 * device's EngageLab registration ID.
 */
package com.ae.portal.common.engagelab

import android.content.Context
import com.engagelab.privates.core.api.MTCorePrivatesApi
import javax.inject.Inject

class EngageLabHelper @Inject constructor() {
  private val list = listOf("r16", "x07") // アプリがエンゲージで使用するか

  fun isNeedEngageLab() : Boolean {
    return list.contains("rc0")
  }

  fun getRegisterId(context: Context): String {
    return MTCorePrivatesApi.getRegistrationId(context)
  }

}
