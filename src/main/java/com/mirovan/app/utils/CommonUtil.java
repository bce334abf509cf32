/*
 * Reports whether external storage is mounted for reading and writing; a read-only mount gives
 * false.
 */
package com.mirovan.app.utils;

import android.os.Environment;

public class CommonUtil {

    /**
     * 是否有SD卡
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
