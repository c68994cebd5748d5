/*
 * An immutable chapter ad status. showing passes the status code to the inherited success test,
 * while chapterNum and forced are plain data.
 */
package com.tallatix.android.component.ad.sdk.config;

/**
 * 章节页广告状态：状态码、广告所在章节，以及是否为强制展示
 */
public class TDReaderChapterStatus extends TDBaseStatus {

    public final int status;
    public final int chapterNum;
    public final boolean forced;

    public TDReaderChapterStatus(int status, int chapterNum, boolean forced) {
        this.status = status;
        this.chapterNum = chapterNum;
        this.forced = forced;
    }

    /**
     * 广告正在展示
     */
    public boolean showing() {
        return success(status);
    }
}
