/*
 * Holds a community post shown at a book's end: its title, its follower and reply counts kept as
 * strings, and its link, with plain getters and setters.
 */
package com.tallatix.android.model.json.result;

import com.tallatix.android.common.util.CommonUtils;

/**
 * 书籍末尾数据
 */
public class BookEndCommunityInfo {

    private String communityQuestion;//社区的热帖标题
    /**
     * Counts are strings, so callers must parse them before doing any arithmetic.
     */
    private String communityFollowCount;//帖子关注量
    private String communityAnswerCount;//帖子回复量
    private String communityUrl;//帖子连接

    public String getCommunityQuestion() {
        return communityQuestion;
    }

    public void setCommunityQuestion(String communityQuestion) {
        this.communityQuestion = communityQuestion;
    }

    public String getCommunityFollowCount() {
        return communityFollowCount;
    }

    public void setCommunityFollowCount(String communityFollowCount) {
        this.communityFollowCount = communityFollowCount;
    }

    public String getCommunityAnswerCount() {
        return communityAnswerCount;
    }

    public void setCommunityAnswerCount(String communityAnswerCount) {
        this.communityAnswerCount = communityAnswerCount;
    }

    public String getCommunityUrl() {
        // Unlike the other getters, passes the stored link through CommonUtils.nullToEmpty instead
        // of returning the field directly.
        return CommonUtils.nullToEmpty(communityUrl);
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }
}
