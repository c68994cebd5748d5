/*
 * Generic wrapper with a code, a message and a typed data payload; only code 100 counts as
 * success.
 */
package com.tallatix.android.network;

/**
 * 主接口统一的返回结构：{"code":100,"message":"...","data":{...}}
 */
public class BaseResponse<T> {

    /**
     * 服务器处理成功的返回码
     */
    public static final int CODE_SUCCESS = 100;

    /**
     * No setters; the fields are filled reflectively, and a missing code reads 0, which is not
     * success.
     */
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // Any other code, including 0, counts as failure.
        return code == CODE_SUCCESS;
    }
}
