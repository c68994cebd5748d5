/*
 * Holds the avatar address the server returns after a picture is uploaded.
 */
package com.tallatix.android.model;

/**
 * 上传头像后服务器返回的头像地址
 */
public class UserImgUrl {

    private String userImage;

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
