/*
 * Event payload in which each constructor sets id plus one combination of msg, arg1, flag and obj.
 * There are no setters, so the values are fixed once built. Fields a constructor does not take
 * keep Java defaults: getMsg and getObj return null, getArg1 returns 0 and getFlag returns false.
 */
package com.tallatix.android.model.json;

/**
 * EventBus 消息：id 区分事件，msg / arg1 / flag / obj 携带参数
 */
public class EventMessage {

    private int id;
    private String msg;
    private int arg1;
    private boolean flag;
    private Object obj;

    public EventMessage(int id, String msg) {
        this.id = id;
        this.msg = msg;
    }

    public EventMessage(int id, int arg1) {
        this.id = id;
        this.arg1 = arg1;
    }

    public EventMessage(int id, String msg, Object obj) {
        this.id = id;
        this.msg = msg;
        this.obj = obj;
    }

    public EventMessage(int id, int arg1, boolean flag) {
        this.id = id;
        this.arg1 = arg1;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public int getArg1() {
        return arg1;
    }

    public boolean getFlag() {
        return flag;
    }

    public Object getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return "EventMessage{id=" + id + ", msg='" + msg + "', arg1=" + arg1 + ", flag=" + flag
                + ", obj=" + obj + '}';
    }
}
