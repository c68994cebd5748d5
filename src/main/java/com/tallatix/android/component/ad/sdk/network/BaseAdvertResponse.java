/*
 * A generic read-only envelope whose fields have no setters; success is judged from code alone,
 * whatever msg or data hold.
 */
package com.tallatix.android.component.ad.sdk.network;

/**
 * 广告服务的统一返回：code（2xx 为成功）、msg、reqid（本次请求 id）和 data
 */
public class BaseAdvertResponse<T> {

    private int code;
    private String msg;
    private String reqid;
    private T data;

    public boolean isSuccess() {
        // This is a half-open range: 200 and 299 count as success, 300 does not, and a code left
        // at 0 is failure.
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getReqid() {
        return reqid;
    }

    public T getData() {
        return data;
    }
}
