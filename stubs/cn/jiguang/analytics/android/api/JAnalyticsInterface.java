// Stand-in for the JAnalytics SDK (not served by any registry here): it collects nothing.
package cn.jiguang.analytics.android.api;

import android.content.Context;

public final class JAnalyticsInterface {
    private JAnalyticsInterface() {
    }

    /**
     * Does nothing; the real SDK sets up analytics.
     */
    public static void init(Context context) {
    }
}
