/*
 * Hashes the string "requestKey_id", e.g. "like_5" for id 5, into one int key.
 */
package com.tallatix.android.network.request;

/**
 * 请求间隔记录的主键：由请求名和对象 id 合成
 */
public class RequestKeys {

    public static Integer generateId(Integer id, String requestKey) {
        return (requestKey + "_" + id).hashCode();
    }
}
