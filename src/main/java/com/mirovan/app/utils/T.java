/*
 * Shows a short Toast; it must be called on a thread with a Looper, normally the main thread.
 */
package com.mirovan.app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class T {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
