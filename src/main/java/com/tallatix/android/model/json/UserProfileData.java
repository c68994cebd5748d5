/*
 * Holds the editable profile fields. copy makes a field-by-field duplicate, and equals compares
 * two instances under loose rules that hashCode mirrors, so a null nickname and an empty nickname
 * compare equal. Gender uses the two string constants and is compared only through isFemale.
 */
package com.tallatix.android.model.json;

import android.text.TextUtils;

/**
 * 个人资料：头像、昵称、邮箱、生日、性别。equals 用于判断资料是否被修改
 */
public class UserProfileData {

    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "2";

    private String userImage; // 头像url
    private String nickName; // 昵称
    private String email; // 邮箱
    private String birthday; // 生日，yyyy-MM-dd
    private String gender; // 性别，1 男 2 女

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * 提交用的生日：只取日期部分（yyyy-MM-dd），未设置时为 null，不提交该字段
     */
    public String getFormatBirthday() {
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        String value = birthday.trim();
        // Trims the value, then cuts it to ten characters only when it is longer than ten and has
        // dashes at positions 4 and 7. A value in yyyy-MM-dd HH:mm:ss form keeps just its
        // yyyy-MM-dd part. Any other value comes back trimmed but otherwise unchanged, and a
        // whitespace-only birthday comes back as an empty string, not null.
        if (value.length() > 10 && value.charAt(4) == '-' && value.charAt(7) == '-') {
            value = value.substring(0, 10);
        }
        return value;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isFemale() {
        return GENDER_FEMALE.equals(gender);
    }

    public void setMale() {
        gender = GENDER_MALE;
    }

    public void setFemale() {
        gender = GENDER_FEMALE;
    }

    /**
     * Copies the five string references; strings are immutable, so later setter calls on either
     * object do not affect the other.
     */
    public UserProfileData copy() {
        UserProfileData data = new UserProfileData();
        data.userImage = userImage;
        data.nickName = nickName;
        data.email = email;
        data.birthday = birthday;
        data.gender = gender;
        return data;
    }

    /**
     * 比较昵称、邮箱、生日、性别和头像；null 与空串视为相同，未选性别视为男
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserProfileData)) {
            return false;
        }
        UserProfileData other = (UserProfileData) o;
        // Gender is compared through isFemale, so null, an empty string, 1 and any other
        // non-female value all count the same.
        return same(nickName, other.nickName)
                && same(email, other.email)
                && same(birthday, other.birthday)
                && isFemale() == other.isFemale()
                && same(userImage, other.userImage);
    }

    @Override
    public int hashCode() {
        // Uses the same normalisation as equals, with null hashed as an empty string and gender
        // reduced to a female bit, so equal objects always get equal hashes.
        int result = nonNull(nickName).hashCode();
        result = 31 * result + nonNull(email).hashCode();
        result = 31 * result + nonNull(birthday).hashCode();
        result = 31 * result + (isFemale() ? 1 : 0);
        result = 31 * result + nonNull(userImage).hashCode();
        return result;
    }

    private static boolean same(String a, String b) {
        return nonNull(a).equals(nonNull(b));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
