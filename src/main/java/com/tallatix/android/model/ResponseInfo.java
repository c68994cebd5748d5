/*
 * Holds the status code and message the server returns. It is serializable, so it can travel
 * inside other serializable objects.
 */
package com.tallatix.android.model;

import java.io.Serializable;

/**
 * 服务器返回的状态码与提示信息（100 为成功）
 */
public class ResponseInfo implements Serializable {

    /**
     * A fixed version id keeps stored instances readable as long as the class changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
