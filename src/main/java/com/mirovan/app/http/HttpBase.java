/*
 * Holds one AsyncHttpClient shared by every subclass, plus a static flag that selects the server
 * address.
 */
package com.mirovan.app.http;

import com.loopj.android.http.AsyncHttpClient;

public class HttpBase {

    // false: 正式地址, true: 测试地址
    protected static boolean flag_debug = false;

    protected static AsyncHttpClient mClient = new AsyncHttpClient();

    static {
        // 跟随JVM的代理设置 (http.proxyHost / http.proxyPort)
        String host = System.getProperty("http.proxyHost");
        if (host != null && host.length() > 0) {
            // Port 80 is used when only the host is set; a non-numeric port throws
            // NumberFormatException while the class initializes.
            mClient.setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
    }
}
