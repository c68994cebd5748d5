/*
 * Holds a comment title and body as two strings with plain accessors.
 */
package com.tallatix.android.model.json.result;

/**
 * 发表评论的结果；失败时服务器退回用户填写的标题和内容
 */
public class CommentAddData {

    /**
     * Either string may be null; nothing here trims or checks them.
     */
    private String discordTitle; // 评论标题
    private String discordContent; // 评论内容

    public String getDiscordTitle() {
        return discordTitle;
    }

    public void setDiscordTitle(String discordTitle) {
        this.discordTitle = discordTitle;
    }

    public String getDiscordContent() {
        return discordContent;
    }

    public void setDiscordContent(String discordContent) {
        this.discordContent = discordContent;
    }
}
