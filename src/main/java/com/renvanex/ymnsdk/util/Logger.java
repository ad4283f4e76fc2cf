/*
 * Writes info and error lines to the Android log under the single tag YmnSDK.
 */
package com.renvanex.ymnsdk.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "YmnSDK";

    private Logger() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
