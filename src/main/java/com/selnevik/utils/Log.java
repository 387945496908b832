/*
 * One shared instance logs under the fixed tag, while the static methods take any tag. Each level
 * check reads LOG_LEVEL at call time, so a change takes effect at once.
 */
package com.selnevik.utils;

/**
 * The screens' logger. Messages below LOG_LEVEL (1 verbose, 2 debug, 3 info, 4 warning, 5 error)
 * are dropped.
 */
public class Log {
    private static final String TAG = "selnevik";
    private static final Log log = new Log();
    /**
     * At 2, debug and above are written.
     */
    public static int LOG_LEVEL = 2;

    public static Log getLog() {
        return log;
    }

    public void e(String msg) {
        e(TAG, msg);
    }

    public void w(String msg) {
        if (LOG_LEVEL <= 4) {
            android.util.Log.w(TAG, String.valueOf(msg));
        }
    }

    public void i(String msg) {
        i(TAG, msg);
    }

    /**
     * No level check is made, so errors are written at every LOG_LEVEL.
     */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (LOG_LEVEL <= 3) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL <= 2) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
