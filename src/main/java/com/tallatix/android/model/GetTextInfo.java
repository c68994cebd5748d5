/*
 * Describes how a chapter request should be carried out, as two independent booleans set together
 * or one at a time.
 */
package com.tallatix.android.model;

/**
 * 一次章节请求的参数：是否恢复排版位置、是否向后翻章
 */
public class GetTextInfo {

    private boolean composeDir; // 打开后恢复到保存的阅读位置
    private boolean isNextChapter; // 向后翻到下一章（否则为上一章）

    /**
     * Leaves both flags false: the saved position is not restored, and the request moves back to
     * the previous chapter.
     */
    public GetTextInfo() {
    }

    public GetTextInfo(boolean composeDir, boolean isNextChapter) {
        this.composeDir = composeDir;
        this.isNextChapter = isNextChapter;
    }

    public boolean getComposeDir() {
        return composeDir;
    }

    public void setComposeDir(boolean composeDir) {
        this.composeDir = composeDir;
    }

    public boolean getIsNextChapter() {
        return isNextChapter;
    }

    public void setIsNextChapter(boolean isNextChapter) {
        this.isNextChapter = isNextChapter;
    }
}
