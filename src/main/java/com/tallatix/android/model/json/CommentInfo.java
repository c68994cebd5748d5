/*
 * Holds one comment as a flat set of fields, each with a plain getter and setter, except two
 * getters that rework a stored link when it is read. The avatar getter passes the raw value
 * through CommonUtils.toFullUrl, and the detail-link getter passes it through
 * UrlPaths.appendReadLike. The setters keep the raw text, so every read applies the conversion
 * again. The boolean flags use an is-prefixed field and getter with a setter that drops the
 * prefix, so accessor names differ from field names.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.common.util.CommonUtils;

public class CommentInfo {

    private String commentId; // 评论id
    private String nickname; // 用户昵称
    /**
     * Like the other is-prefixed flags, its setter drops the prefix (setAuthor), so the field name
     * and the accessor name do not match.
     */
    private boolean isAuthor; // 是否作者
    private String comment; // 评论内容
    private String userHeadImage; // 用户头像
    private boolean isTop; // 是否置顶
    private boolean isTip; // 是否被打赏
    private boolean isHighLight; // 是否高亮评论
    private int tipTadou; // 打赏塔豆数量
    private String submitDate; // 提交评论日期
    private int zanCount; // 点赞数量
    private boolean zanStatus; // 是否点赞
    private int replyCount; // 评论收到回复数量
    private String detailUrl; //全书评
    private String commentTitle; // 评论标题
    private boolean isMember; // 是否是会员
    private String memberCenterUrl; // 会员中心页面

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public void setAuthor(boolean author) {
        isAuthor = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserHeadImage() {
        // Keeps the raw value from the setter and converts it with CommonUtils.toFullUrl on each
        // call; the result is not cached.
        return CommonUtils.toFullUrl(userHeadImage);
    }

    public void setUserHeadImage(String userHeadImage) {
        this.userHeadImage = userHeadImage;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isTip() {
        return isTip;
    }

    public void setTip(boolean tip) {
        isTip = tip;
    }

    public boolean isHighLight() {
        return isHighLight;
    }

    public void setHighLight(boolean highLight) {
        isHighLight = highLight;
    }

    public int getTipTadou() {
        return tipTadou;
    }

    public void setTipTadou(int tipTadou) {
        this.tipTadou = tipTadou;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public boolean isZanStatus() {
        return zanStatus;
    }

    public void setZanStatus(boolean zanStatus) {
        this.zanStatus = zanStatus;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getDetailUrl() {
        // The raw detailUrl stays as it was set, and UrlPaths.appendReadLike is applied at read
        // time. Calling the getter twice therefore works on the stored value both times, never on
        // its own earlier output.
        return UrlPaths.appendReadLike(detailUrl);
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public String getMemberCenterUrl() {
        return memberCenterUrl;
    }

    public void setMemberCenterUrl(String memberCenterUrl) {
        this.memberCenterUrl = memberCenterUrl;
    }

}
