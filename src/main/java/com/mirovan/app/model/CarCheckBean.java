/*
 * Holds nine string fields of a car check, from car_master_name to path_car, in one instance that
 * is created when the class loads. getInstance and getOurInstance both return that instance, so a
 * value set by one caller is seen by every other caller until setOurInstance swaps the instance
 * out.
 */
package com.mirovan.app.model;

public class CarCheckBean {

    /**
     * setOurInstance may replace this instance, even with null, after which both getters return
     * the replacement.
     */
    private static CarCheckBean ourInstance = new CarCheckBean();

    public static CarCheckBean getInstance() {
        return ourInstance;
    }

    private CarCheckBean() {
    }

    /**
     * All fields start null and no method checks or clears them, so values persist until they are
     * overwritten or the instance is replaced.
     */
    private String car_master_name;
    private String id_card_num;
    private String path_driver_license;
    private String car_num;
    private String car_belong;
    private String car_brand;
    private String car_register_time;
    private String path_driving_license;
    private String path_car;

    public String getCar_master_name() {
        return car_master_name;
    }

    public void setCar_master_name(String car_master_name) {
        this.car_master_name = car_master_name;
    }

    public String getId_card_num() {
        return id_card_num;
    }

    public void setId_card_num(String id_card_num) {
        this.id_card_num = id_card_num;
    }

    public String getPath_driver_license() {
        return path_driver_license;
    }

    public void setPath_driver_license(String path_driver_license) {
        this.path_driver_license = path_driver_license;
    }

    public String getCar_num() {
        return car_num;
    }

    public void setCar_num(String car_num) {
        this.car_num = car_num;
    }

    public String getCar_belong() {
        return car_belong;
    }

    public void setCar_belong(String car_belong) {
        this.car_belong = car_belong;
    }

    public String getCar_brand() {
        return car_brand;
    }

    public void setCar_brand(String car_brand) {
        this.car_brand = car_brand;
    }

    public String getCar_register_time() {
        return car_register_time;
    }

    public void setCar_register_time(String car_register_time) {
        this.car_register_time = car_register_time;
    }

    public String getPath_driving_license() {
        return path_driving_license;
    }

    public void setPath_driving_license(String path_driving_license) {
        this.path_driving_license = path_driving_license;
    }

    public String getPath_car() {
        return path_car;
    }

    public void setPath_car(String path_car) {
        this.path_car = path_car;
    }

    public static CarCheckBean getOurInstance() {
        return ourInstance;
    }

    /**
     * Holders of the old instance keep it, so they and new getInstance callers then see different
     * values.
     */
    public static void setOurInstance(CarCheckBean ourInstance) {
        CarCheckBean.ourInstance = ourInstance;
    }
}
