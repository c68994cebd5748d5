/*
 * Holds one medal's name and image URL as plain strings, each null until set, with no other logic.
 */
package com.tallatix.android.model.json;

/**
 * 个人空间中的一枚勋章
 */
public class UserSpaceMedals {

    private String medalName; // 勋章名称
    private String medalImage; // 勋章图片url

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getMedalImage() {
        return medalImage;
    }

    public void setMedalImage(String medalImage) {
        this.medalImage = medalImage;
    }
}
