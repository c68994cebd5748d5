/*
 * Wraps the chapter red packet index list in one object with a getter and setter; list stays null
 * until set.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.common.database.ormlite.table.RedPacketsIndexModel;

import java.util.List;

/**
 * 书籍章节红包索引：哪些章节有红包
 */
public class ChapterRedPaperInfo {

    private List<RedPacketsIndexModel> list; // 章节红包列表

    public List<RedPacketsIndexModel> getList() {
        return list;
    }

    public void setList(List<RedPacketsIndexModel> list) {
        this.list = list;
    }
}
