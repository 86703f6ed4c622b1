/*
 * clearCacheFolder walks the folder depth first and deletes each file or subfolder after its
 * contents. The other two methods report the app's version name and the device model.
 */
package com.ae.portal;

import android.os.Build;

import java.io.File;

public class Utils {
    /**
     * Deletes what is inside the folder, recursively; the folder itself stays.
     */
    public static void clearCacheFolder(File dir) {
        // A null folder, or one that cannot be listed, does nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Runs first because a folder can be deleted only once it is empty.
                clearCacheFolder(child);
            }
            child.delete();
        }
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
