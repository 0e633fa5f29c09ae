/*
 * A generic event message that carries a payload of type T together with a target name (cla), an
 * int type, an every flag and an optional sender (from). Only the five-argument constructor sets
 * from; the other two leave it null, and the three-argument one also leaves every at false. Every
 * field stays mutable through setters after construction.
 */
package com.dorvonix.datacubeper.bean;

public class EventBusBean<T> {

    private String from;
    private String cla;
    private int type;
    private boolean every;
    private T object;

    public EventBusBean(String from, String cla, int type, boolean every, T object) {
        this.from = from;
        this.cla = cla;
        this.type = type;
        this.every = every;
        this.object = object;
    }

    public EventBusBean(String cla, int type, T object, boolean every) {
        this.cla = cla;
        this.type = type;
        this.object = object;
        this.every = every;
    }

    public EventBusBean(String cla, int type, T object) {
        this.cla = cla;
        this.type = type;
        this.object = object;
    }


    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isEvery() {
        return every;
    }

    public void setEvery(boolean every) {
        this.every = every;
    }

    public String getCla() {
        return cla;
    }

    public void setCla(String cla) {
        this.cla = cla;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
