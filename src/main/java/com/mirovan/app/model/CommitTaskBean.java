/*
 * Value holder for a committed task: image URL, company, income, task time, and a contact's name,
 * phone and address. All of it is set once in the constructor and only read through getters.
 * Because every field is a String, the object can be serialized, for example into an Intent extra
 * or a Bundle.
 */
package com.mirovan.app.model;

import java.io.Serializable;

public class CommitTaskBean implements Serializable {

    private String url;
    private String car_company;
    private String income;
    private String task_time;
    private String name;
    private String phone;
    private String address;

    /**
     * Every parameter is a String, so two swapped arguments still compile; callers must follow the
     * declaration order.
     */
    public CommitTaskBean(String url, String car_company, String income, String task_time, String name, String phone, String address) {
        this.url = url;
        this.car_company = car_company;
        this.income = income;
        this.task_time = task_time;
        this.name = name;
        this.phone = phone;
        this.address = address;
    }

    public String getUrl() {
        return url;
    }

    public String getCar_company() {
        return car_company;
    }

    public String getIncome() {
        return income;
    }

    public String getTask_time() {
        return task_time;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
