/*
 * init starts JAnalytics and JPush only when the list contains rc0. getJPushRegID skips that check
 * and may return null.
 */
package com.ae.portal.common.jpush

import android.content.Context
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.jpush.android.api.JPushInterface
import javax.inject.Inject

class JPushHelper @Inject constructor() {
  private val list = listOf("wp1", "wp3", "b02", "v91", "ta5", "r66") // アプリがJPushで使用するか

  fun isNeedJPush() : Boolean {
    return list.contains("rc0")
  }

  fun init(context: Context) {
    if (isNeedJPush()) {
      JAnalyticsInterface.init(context)
      JPushInterface.init(context)
    }
  }

  fun getJPushRegID(context: Context): String? {
    return JPushInterface.getRegistrationID(context)
  }

}
