/*
 * A list entry made of a title, an optional Integer image, detail text, a line flag and an
 * optional Class. Each constructor sets only its own arguments, so unset fields keep their
 * defaults: image, detail and cla are null and line is false. Title, image, detail and line can be
 * changed later through setters.
 */
package com.dorvonix.datacubeper.bean;

public class HomeBean {

    private String title;
    private Integer image;
    private String detail;
    private boolean line;
    private Class cla;

    public HomeBean() {
    }

    public HomeBean(String title, Integer image, String detail) {
        this.title = title;
        this.image = image;
        this.detail = detail;
    }

    public HomeBean(String title, Integer image, String detail, boolean line) {
        this.title = title;
        this.image = image;
        this.detail = detail;
        this.line = line;
    }

    public HomeBean(String title, boolean line, Class cla) {
        this.title = title;
        this.line = line;
        this.cla = cla;
    }

    public HomeBean(String title, boolean line) {
        this.title = title;
        this.line = line;
    }

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
