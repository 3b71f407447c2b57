/*
 * Writes a debug line to the Android log under the given tag, with a null message turned into
 * text.
 */
package com.talvanex.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    /**
     * msg may be null (e.g. a missing "error" field); it is logged as "null".
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
