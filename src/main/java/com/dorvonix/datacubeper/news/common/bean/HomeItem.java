/*
 * Plain bean for one home menu entry, with four string fields and a getter and setter for each. It
 * does no parsing or checking, so every field stays null until its setter runs.
 */
package com.dorvonix.datacubeper.news.common.bean;

/**
 * 首页菜单的一项：图标地址（相对服务器地址）、标签（决定点击去哪）、名称、网页地址
 */
public class HomeItem {

    private String image;
    private String tag;
    private String title;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
