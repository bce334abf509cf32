/*
 * Holds one punch record of a task as thirteen strings, from userId through pingNum, locLong,
 * locLat, day, profit and all_status to iswiftNumber. It implements Serializable, so a record can
 * be written out and read back whole by Java serialization, since every field is a String.
 */
package com.mirovan.app.model;

import java.io.Serializable;

public class MyTaskDetailListBean implements Serializable{
    private String userId;
    private String task_id;
    private String pingStatus;
    private String pingTime;
    private String pingImg;
    private String pingType;
    private String pingNum;
    /**
     * Coordinates are kept as text, so no rounding or parsing happens in this class.
     */
    private String locLong;
    private String locLat;
    private String day;
    private String profit;
    private String all_status;

    public String getIswiftNumber() {
        return iswiftNumber;
    }

    public void setIswiftNumber(String iswiftNumber) {
        this.iswiftNumber = iswiftNumber;
    }

    /**
     * Declared after its accessors but still set by the constructor; its name matches the
     * iswiftNumber key that punckClock posts.
     */
    private String iswiftNumber;

    public String getAll_status() {
        return all_status;
    }

    public void setAll_status(String all_status) {
        this.all_status = all_status;
    }

    public String getLocLong() {
        return locLong;
    }

    public void setLocLong(String locLong) {
        this.locLong = locLong;
    }

    public String getLocLat() {
        return locLat;
    }

    public void setLocLat(String locLat) {
        this.locLat = locLat;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    /**
     * The parameter order differs from the field order: locLong and locLat follow pingType, then
     * come day, profit, iswiftNumber, pingNum and all_status. That makes iswiftNumber the eleventh
     * argument and pingNum the twelfth, so passing them in field order swaps the two values
     * without any compile error.
     */
    public MyTaskDetailListBean(String userId, String task_id, String pingStatus, String pingTime, String pingImg, String pingType, String locLong, String locLat, String day, String profit, String iswiftNumber, String pingNum, String all_status) {
        this.userId = userId;
        this.task_id = task_id;
        this.pingStatus = pingStatus;
        this.pingTime = pingTime;
        this.pingImg = pingImg;
        this.pingType = pingType;
        this.pingNum = pingNum;
        this.locLong = locLong;
        this.locLat = locLat;
        this.day = day;
        this.profit = profit;
        this.all_status = all_status;
        this.iswiftNumber = iswiftNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getPingStatus() {
        return pingStatus;
    }

    public void setPingStatus(String pingStatus) {
        this.pingStatus = pingStatus;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }

    public String getPingImg() {
        return pingImg;
    }

    public void setPingImg(String pingImg) {
        this.pingImg = pingImg;
    }

    public String getPingType() {
        return pingType;
    }

    public void setPingType(String pingType) {
        this.pingType = pingType;
    }

    public String getPingNum() {
        return pingNum;
    }

    public void setPingNum(String pingNum) {
        this.pingNum = pingNum;
    }
}
