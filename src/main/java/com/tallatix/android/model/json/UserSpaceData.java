/*
 * Holds three page links and the nested user summary for the personal space screen. Each link
 * getter passes its raw value through CommonUtils.toFullUrl on every read, while the setters store
 * the value unchanged.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.common.util.CommonUtils;

/***
 * 个人空间首页入参，页面跳转链接
 */
public class UserSpaceData {
    private String medalsUrl;//勋章秀url
    private String myCommentsUrl;//我的评论url
    private String myFavoriteUrl;//我的收藏url

    /**
     * Returned by reference from getUserMap; its own getters apply the same link conversion to its
     * image fields.
     */
    private UserSpaceMap userMap; //用户基础信息

    public String getMedalsUrl() {
        return CommonUtils.toFullUrl(medalsUrl);
    }

    public void setMedalsUrl(String medalsUrl) {
        this.medalsUrl = medalsUrl;
    }

    public String getMyCommentsUrl() {
        return CommonUtils.toFullUrl(myCommentsUrl);
    }

    public void setMyCommentsUrl(String myCommentsUrl) {
        this.myCommentsUrl = myCommentsUrl;
    }

    public String getMyFavoriteUrl() {
        return CommonUtils.toFullUrl(myFavoriteUrl);
    }

    public void setMyFavoriteUrl(String myFavoriteUrl) {
        this.myFavoriteUrl = myFavoriteUrl;
    }

    public UserSpaceMap getUserMap() {
        return userMap;
    }

    public void setUserMap(UserSpaceMap userMap) {
        this.userMap = userMap;
    }
}
