/*
 * Validates mobile numbers and formats millisecond timestamps as text in the device's default time
 * zone.
 */
package com.mirovan.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * 判断手机号码：11位，以1开头
     */
    public static boolean judgePhoneNums(String phoneNums) {
        // matches needs the whole string to fit, so 13800000000 passes, while 12 digits or a
        // leading + fails; a null argument throws NullPointerException.
        return phoneNums.matches("1\\d{10}");
    }

    /**
     * 毫秒时间戳 -> "yyyy-MM-dd HH:mm"
     */
    public static String timet(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // A non-numeric string throws NumberFormatException.
        return sdf.format(new Date(Long.parseLong(time)));
    }

    /**
     * 毫秒时间戳 -> "yyyy-MM-dd"
     */
    public static String timeToDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(new Date(Long.parseLong(time)));
    }

    /**
     * 当前时间（毫秒）
     */
    public static long getDateMillis() {
        return System.currentTimeMillis();
    }
}
