/*
 * Wraps a reply or post API result made of a status, a message and a payload of type T; isSuccess
 * only checks the status, so an unset status of 0 counts as failure.
 */
package com.tallatix.android.component.reply;

/**
 * 书评回复、贴吧发帖接口的返回结构：{"status":100,"msg":"...","data":...}
 */
public class ReplyResponse<T> {

    /**
     * 处理成功的状态码
     */
    public static final int STATUS_SUCCESS = 100;

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }
}
