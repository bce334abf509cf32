/*
 * Turns an AMap location result into multi-line text. Error code 0 gives longitude, latitude and
 * address; any other code gives the code and the error info.
 */
package com.mirovan.app.utils;

import com.amap.api.location.AMapLocation;

public class Utils {

    /**
     * 定位结果转为文字
     */
    public static String getLocationStr(AMapLocation location) {
        StringBuilder sb = new StringBuilder();
        if (location.getErrorCode() == 0) {
            sb.append("定位成功\n");
            sb.append("经度: ").append(location.getLongitude()).append("\n");
            sb.append("纬度: ").append(location.getLatitude()).append("\n");
            sb.append("地址: ").append(location.getAddress()).append("\n");
        } else {
            sb.append("定位失败\n");
            sb.append("错误码: ").append(location.getErrorCode()).append("\n");
            sb.append("错误信息: ").append(location.getErrorInfo()).append("\n");
        }
        return sb.toString();
    }
}
