/*
 * One page of search hits as a list of SearchResult, plus an end-of-results flag and the address
 * and full-screen flags for two pages.
 */
package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 鱼塘搜索结果的一页
 */
public class YuTangSearchResult {

    /**
     * Null until set; each entry is a title, summary and address.
     */
    private List<SearchResult> communityDocss; // 搜索结果
    /**
     * Accessors are isEnd and setEnd; an unset value reads false, which means more results remain.
     */
    private boolean isEnd; // 没有更多结果
    private String questionUrl; // 提问页地址
    /**
     * Both screen flags are primitives and read false when unset.
     */
    private boolean isQuestionScreen; // 提问页全屏打开
    private boolean isCommunityScreen; // 结果页全屏打开

    public List<SearchResult> getCommunityDocss() {
        return communityDocss;
    }

    public void setCommunityDocss(List<SearchResult> communityDocss) {
        this.communityDocss = communityDocss;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }

    public void setQuestionUrl(String questionUrl) {
        this.questionUrl = questionUrl;
    }

    public boolean isQuestionScreen() {
        return isQuestionScreen;
    }

    public void setQuestionScreen(boolean questionScreen) {
        isQuestionScreen = questionScreen;
    }

    public boolean isCommunityScreen() {
        return isCommunityScreen;
    }

    public void setCommunityScreen(boolean communityScreen) {
        isCommunityScreen = communityScreen;
    }

    /**
     * 一条搜索结果
     */
    public static class SearchResult {
        /**
         * All three strings may be null; nothing here checks them.
         */
        private String title; // 标题
        private String content; // 摘要
        private String url; // 详情地址

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
