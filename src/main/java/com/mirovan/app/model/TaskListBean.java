/*
 * One task in a list: url, name, unit_fee, task_id, wuliao_name, status and total_fee. All are
 * strings, fixed at construction and read through getters.
 */
package com.mirovan.app.model;

public class TaskListBean {

    private String url;
    private String name;
    private String unit_fee;
    private String task_id;
    private String wuliao_name;
    private String status;
    private String total_fee;

    /**
     * Seven String parameters in field order; the compiler cannot catch two that are swapped.
     */
    public TaskListBean(String url, String name, String unit_fee, String task_id, String wuliao_name, String status, String total_fee) {
        this.url = url;
        this.name = name;
        this.unit_fee = unit_fee;
        this.task_id = task_id;
        this.wuliao_name = wuliao_name;
        this.status = status;
        this.total_fee = total_fee;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getUnit_fee() {
        return unit_fee;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getWuliao_name() {
        return wuliao_name;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal_fee() {
        return total_fee;
    }
}
