/*
 * Holds the account data kept on the device after login. It is serializable, so the whole object
 * can be written and read back at once.
 */
package com.tallatix.android.model;

import java.io.Serializable;

/**
 * 本地保存的账号信息
 */
public class UserInfo implements Serializable {

    /**
     * A fixed version id lets saved accounts load again after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String username; // 账号
    private String password; // 密码
    private String nickname; // 昵称
    /**
     * This field stays null for accounts that are not guest accounts, so a caller should check it
     * before using it.
     */
    private String serialNumber; // 设备序列号，游客账号才有
    /**
     * Replaced on every login; it is only as valid as the server session behind it.
     */
    private String sessionId; // 会话id

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
