/*
 * One account entry (amount, time and type, all strings) set once in the constructor and only read
 * afterwards.
 */
package com.mirovan.app.model;

public class AccountDetailListBean {

    private String money;
    private String time;
    // "1" 支出, "2" 收入
    private String type;

    public AccountDetailListBean(String money, String time, String type) {
        this.money = money;
        this.time = time;
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
