package com.lanvevan.library.utils.log;

import android.util.Log;

/**
 * Stand-in for the maker's utils library, which can't be had: logs only when the flag is true.
 */
public class JLog {

    public static void d(boolean debug, String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void i(boolean debug, String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void e(boolean debug, String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }
}
