/*
 * Checked exception for chapter content that cannot be read, carrying a message and optionally the
 * failure that caused it.
 */
package com.tallatix.android.ui.view.reader.controller.error;

/**
 * 章节内容无法读取：本地章节文件不存在、为空或读取失败
 */
public class ChapterLoadError extends Exception {

    private static final long serialVersionUID = 1L;

    public ChapterLoadError(String message) {
        super(message);
    }

    public ChapterLoadError(String message, Throwable cause) {
        super(message, cause);
    }
}
