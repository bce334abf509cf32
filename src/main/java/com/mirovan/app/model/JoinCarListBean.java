/*
 * Read-only pair of a user's image reference and name, fixed at construction.
 */
package com.mirovan.app.model;

public class JoinCarListBean {

    private String userImg;
    private String userName;

    public JoinCarListBean(String userImg, String userName) {
        this.userImg = userImg;
        this.userName = userName;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getUserName() {
        return userName;
    }
}
