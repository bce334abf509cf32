/*
 * One of the user's tasks: url, name, unit_fee, task_id, wuliao_name, duration, status,
 * swiftNumber and total_fee. All of these are strings set once in the constructor and read through
 * getters.
 */
package com.mirovan.app.model;

public class MyTaskListBean {

    private String url;
    private String name;
    private String unit_fee;
    private String task_id;
    private String wuliao_name;
    private String duration;
    private String status;
    private String swiftNumber;
    private String total_fee;

    /**
     * All nine parameters are Strings, so a swapped pair compiles silently; callers must follow
     * the field declaration order.
     */
    public MyTaskListBean(String url, String name, String unit_fee, String task_id, String wuliao_name, String duration, String status, String swiftNumber, String total_fee) {
        this.url = url;
        this.name = name;
        this.unit_fee = unit_fee;
        this.task_id = task_id;
        this.wuliao_name = wuliao_name;
        this.duration = duration;
        this.status = status;
        this.swiftNumber = swiftNumber;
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

    public String getDuration() {
        return duration;
    }

    public String getStatus() {
        return status;
    }

    public String getSwiftNumber() {
        return swiftNumber;
    }

    public String getTotal_fee() {
        return total_fee;
    }
}
