/*
 * Holds what the book's end page shows: whether the book is still serial, the user's remaining
 * recommendation votes, one promotion slot, a comment section and the author's other books. The
 * two nested classes group the promotion link and the comment block so each can be null as a whole
 * when the server leaves it out. Every list and nested object is stored as received, so any of
 * them may be null and should be checked before it is drawn.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.model.json.result.BookEndPageBooksInfo;

import java.util.List;

/**
 * 书籍尾页数据
 */
public class BookEndPageData {

    private boolean isSerial; // 是否连载
    /**
     * An int count, so zero means no votes are left, not that the value is missing.
     */
    private int userVoteNum; // 用户剩余推荐票
    private Ms ms; // 运营位
    private EndPageComment commentInfo; // 评论信息
    private List<BookEndPageBooksInfo> authorOtherBooks; // 作者其他作品

    public boolean isSerial() {
        return isSerial;
    }

    /**
     * Named setSerial so it pairs with the getter isSerial, following the JavaBean boolean
     * convention.
     */
    public void setSerial(boolean serial) {
        isSerial = serial;
    }

    public int getUserVoteNum() {
        return userVoteNum;
    }

    public void setUserVoteNum(int userVoteNum) {
        this.userVoteNum = userVoteNum;
    }

    public Ms getMs() {
        return ms;
    }

    public void setMs(Ms ms) {
        this.ms = ms;
    }

    public EndPageComment getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(EndPageComment commentInfo) {
        this.commentInfo = commentInfo;
    }

    public List<BookEndPageBooksInfo> getAuthorOtherBooks() {
        return authorOtherBooks;
    }

    public void setAuthorOtherBooks(List<BookEndPageBooksInfo> authorOtherBooks) {
        this.authorOtherBooks = authorOtherBooks;
    }

    /**
     * 运营位：滚动标题与跳转链接
     */
    public static class Ms {
        /**
         * Title and link are separate strings, so a title can exist without a link; the caller
         * decides what a tap does in that case.
         */
        private String msTitle;
        private String msUrl;

        public String getMsTitle() {
            return msTitle;
        }

        public void setMsTitle(String msTitle) {
            this.msTitle = msTitle;
        }

        public String getMsUrl() {
            return msUrl;
        }

        public void setMsUrl(String msUrl) {
            this.msUrl = msUrl;
        }
    }

    /**
     * 尾页评论区：评论数（文本）、全部评论链接与评论列表
     */
    public static class EndPageComment {
        /**
         * Kept as text, so it is shown as given and has to be parsed before it can be used in any
         * arithmetic.
         */
        private String commentCount;
        private String commentUrl;
        /**
         * This can hold just a preview of the comments; the full list is reached through
         * commentUrl.
         */
        private List<CommentInfo> commentList;

        public String getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public String getCommentUrl() {
            return commentUrl;
        }

        public void setCommentUrl(String commentUrl) {
            this.commentUrl = commentUrl;
        }

        public List<CommentInfo> getCommentList() {
            return commentList;
        }

        public void setCommentList(List<CommentInfo> commentList) {
            this.commentList = commentList;
        }
    }
}
