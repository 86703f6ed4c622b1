// Stand-in for the JPush SDK (push service, not served by any registry here). It has no server: no
// device gets registered, so the registration id stays empty.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        // Always empty; the real SDK returns an id once the device is registered.
        return "";
    }
}
