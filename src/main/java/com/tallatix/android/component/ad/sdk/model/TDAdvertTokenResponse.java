/*
 * A read-only holder: token has no setter and stays null unless filled from outside.
 */
package com.tallatix.android.component.ad.sdk.model;

/**
 * 广告服务 /token 接口的返回数据
 */
public class TDAdvertTokenResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
