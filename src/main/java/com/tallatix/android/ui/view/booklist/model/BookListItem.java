/*
 * Holds one ranking menu entry: the display name, and the countType that RankingListFragment sends
 * and uses as its period key.
 */
package com.tallatix.android.ui.view.booklist.model;

/**
 * 排行榜左侧的一个榜单：显示名称与请求时的榜单类型（countType）
 */
public class BookListItem {

    private String name;
    private String countType;

    public BookListItem(String name, String countType) {
        this.name = name;
        this.countType = countType;
    }

    public String getName() {
        return name;
    }

    public String getCountType() {
        return countType;
    }
}
