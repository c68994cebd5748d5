/*
 * Checked exception for a chapter that was read but yields nothing that can be laid out as pages.
 */
package com.tallatix.android.ui.view.reader.controller.error;

/**
 * 章节文件已读出，但内容无法排版成页（没有可显示的文字）
 */
public class ChapterParseError extends Exception {

    private static final long serialVersionUID = 1L;

    public ChapterParseError(String message) {
        super(message);
    }
}
