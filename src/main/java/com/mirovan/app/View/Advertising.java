/*
 * Immutable value holder for one banner ad: image address, click-through link and title, all set
 * in the constructor and only read through getters.
 */
package com.mirovan.app.View;

/**
 * 首页广告：图片地址、链接、标题
 */
public class Advertising {
    private String imgSrc;
    private String link;
    private String title;

    public Advertising(String imgSrc, String link, String title) {
        this.imgSrc = imgSrc;
        this.link = link;
        this.title = title;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
