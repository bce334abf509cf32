/*
 * Holds one task entry, made of url, car_company, income, task_time, task_id and advertiseID, as
 * Serializable strings so the entry can be passed on whole.
 */
package com.mirovan.app.model;

import java.io.Serializable;

public class TaskMessageBean implements Serializable{

    private String url;
    private String car_company;
    private String income;
    private String task_time;
    private String task_id;
    private String advertiseID;
    /**
     * The argument order is url, car_company, income, task_time, task_id, advertiseId; all are
     * Strings, so a swapped pair compiles and lands in the wrong field.
     */
    public TaskMessageBean(String url, String car_company, String income, String task_time,String task_id,String advertiseId){
        this.url = url;
        this.car_company = car_company;
        this.income = income;
        this.task_time = task_time;
        this.task_id = task_id;
        this.advertiseID = advertiseId;
    }

    public String getAdvertiseID() {
        return advertiseID;
    }

    /**
     * The argument advertiseId is stored in the field advertiseID and read back through
     * getAdvertiseID.
     */
    public void setAdvertiseID(String advertiseId) {
        this.advertiseID = advertiseId;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCar_company() {
        return car_company;
    }

    public void setCar_company(String car_company) {
        this.car_company = car_company;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getTask_time() {
        return task_time;
    }

    public void setTask_time(String task_time) {
        this.task_time = task_time;
    }

}
