/*
 * Holds the phone number that the server returns for a one-tap login token.
 */
package com.tallatix.android.model;

/**
 * 一键登录：用运营商 token 换取的手机号
 */
public class GetPhoneWithToken {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
