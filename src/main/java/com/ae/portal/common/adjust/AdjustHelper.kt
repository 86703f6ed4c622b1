package com.ae.portal.common.adjust

import android.content.Context
import com.adjust.sdk.Adjust

class AdjustHelper {
  /**
   * The Adjust device id, "" while Adjust does not know it yet.
   */
  fun fetchAdid(context: Context): String {
    return Adjust.getAdid() ?: ""
  }
}
