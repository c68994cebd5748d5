/*
 * Holds one page of comments for a book's detail page, plus a flag for whether another page
 * follows.
 */
package com.tallatix.android.model.json;

import java.util.List;

/**
 * 书籍详情页评论分页数据
 */
public class BookInfoCommentData {

    private List<CommentInfo> commentList;
    /**
     * When false, the caller stops asking for more pages.
     */
    private boolean hasNext; // 是否还有下一页

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
