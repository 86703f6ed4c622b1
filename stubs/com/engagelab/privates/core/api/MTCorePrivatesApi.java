// Stand-in for the EngageLab SDK (push service, not served by any registry here). It has no server:
// no device gets registered, so the registration id stays empty.
package com.engagelab.privates.core.api;

import android.content.Context;

public final class MTCorePrivatesApi {
    private MTCorePrivatesApi() {
    }

    public static String getRegistrationId(Context context) {
        // Always empty; the real SDK gives one after registration.
        return "";
    }
}
