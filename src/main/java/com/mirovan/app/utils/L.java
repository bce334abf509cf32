/*
 * Thin wrapper that sends every message to the Android log at error level.
 */
package com.mirovan.app.utils;

import android.util.Log;

/**
 * Log工具类
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
