package com.elnoren.library.log;

import android.util.Log;

/** The app's log: messages go to Android's log at debug level. */
public class CLog {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
