/*
 * Holds everything the book detail screen needs in one reply: the book itself, the first comment
 * page with the number of the next page, similar books, a notice, and flags for access and
 * purchase rules. Paging starts from nextPageNO, and each later page comes as a separate
 * comment-data reply that carries its own hasNext flag. The boolean flags are independent of each
 * other, so a caller has to combine them; for example, a member book and a member user are two
 * separate checks.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.model.json.result.BookInfoDetail;

import java.util.List;

/**
 * 书籍详情页数据
 */
public class BookInfoData {

    private BookInfoDetail bookInfo; // 书籍信息
    private List<CommentInfo> commentList; // 第一页评论
    /**
     * Used as the page number in the next comment request; the reply does not say how it relates
     * to the current page.
     */
    private int nextPageNO; // 评论下一页页码
    private List<BookEndPageBooksInfo> similarBooks; // 书友在看（下架书籍展示）
    private NoticeMessage noticeMessage; // 公告
    /**
     * Compared with 1. Any other value, including 0, allows per-chapter purchase.
     */
    private int isOnlyWhole; // 是否仅支持全本购买，1 仅全本
    private boolean isMember; // 用户是否会员
    private boolean isMemberBook; // 是否会员书籍
    private boolean isFreeMemberPart; // 是否会员免费章节
    private boolean isBinding; // 是否绑定手机
    private boolean isLevel; // 是否达到等级

    public BookInfoDetail getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfoDetail bookInfo) {
        this.bookInfo = bookInfo;
    }

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }

    public int getNextPageNO() {
        return nextPageNO;
    }

    public void setNextPageNO(int nextPageNO) {
        this.nextPageNO = nextPageNO;
    }

    public List<BookEndPageBooksInfo> getSimilarBooks() {
        return similarBooks;
    }

    public void setSimilarBooks(List<BookEndPageBooksInfo> similarBooks) {
        this.similarBooks = similarBooks;
    }

    public NoticeMessage getNoticeMessage() {
        return noticeMessage;
    }

    public void setNoticeMessage(NoticeMessage noticeMessage) {
        this.noticeMessage = noticeMessage;
    }

    public int getIsOnlyWhole() {
        return isOnlyWhole;
    }

    public void setIsOnlyWhole(int isOnlyWhole) {
        this.isOnlyWhole = isOnlyWhole;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        // Each boolean setter drops the "is" prefix so it pairs with its isXxx getter, following
        // the JavaBean convention.
        isMember = member;
    }

    public boolean isMemberBook() {
        return isMemberBook;
    }

    public void setMemberBook(boolean memberBook) {
        isMemberBook = memberBook;
    }

    public boolean isFreeMemberPart() {
        return isFreeMemberPart;
    }

    public void setFreeMemberPart(boolean freeMemberPart) {
        isFreeMemberPart = freeMemberPart;
    }

    public boolean isBinding() {
        return isBinding;
    }

    public void setBinding(boolean binding) {
        isBinding = binding;
    }

    public boolean isLevel() {
        return isLevel;
    }

    public void setLevel(boolean level) {
        isLevel = level;
    }

    /**
     * 公告：滚动标题与跳转链接
     */
    public static class NoticeMessage {
        /**
         * Same shape as the end page's promotion slot, but kept as its own class, so changes to
         * one do not affect the other.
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
}
