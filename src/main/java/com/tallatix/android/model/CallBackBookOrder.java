/*
 * Callback that carries the chapter it concerns; getChapterInfo returns null until setChapterInfo
 * is called, and callBack itself stays abstract.
 */
package com.tallatix.android.model;

/**
 * 章节订购结果回调，携带正在订购/打开的章节，回调时可读取该章节
 */
public abstract class CallBackBookOrder implements CallBackInterface {

    private ChapterInfo chapterInfo;

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(ChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }
}
