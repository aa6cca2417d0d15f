/*
 * Stand-in for the map host's log (not the host's code): writes to Android's log.
 */
package com.galdetix.coremap.log;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
