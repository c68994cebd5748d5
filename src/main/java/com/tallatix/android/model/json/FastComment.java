/*
 * Wraps a list of quick-reply entries, each an id paired with its reply text, as plain fields with
 * getters and setters and no logic.
 */
package com.tallatix.android.model.json;

import java.util.List;

/***
 * 快捷评论填充类
 */
public class FastComment {

    /**
     * Null until setShortCommentList is called; the getter returns this same list reference, so
     * callers that change it change this object's list.
     */
    private List<FastCommentInfo> shortCommentList;

    public List<FastCommentInfo> getShortCommentList() {
        return shortCommentList;
    }

    public void setShortCommentList(List<FastCommentInfo> shortCommentList) {
        this.shortCommentList = shortCommentList;
    }

    public static class FastCommentInfo {
        private Integer id; // 快捷评论id
        private String shortComment; // 快捷评论回复内容

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getShortComment() {
            return shortComment;
        }

        public void setShortComment(String shortComment) {
            this.shortComment = shortComment;
        }


    }


}
