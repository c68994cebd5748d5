/*
 * Abstract base for every shelf entry. Each subclass returns one of these TYPE constants from
 * getType, and the values skip 4, so they cannot be used as consecutive indexes.
 */
package com.tallatix.android.model;

import java.io.Serializable;

/**
 * 书架上的一项：书籍、文件夹、广告位、新建文件夹、反馈入口。getType 决定书架适配器使用的布局
 */
public abstract class BookShelfItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_BOOK = 1; // 网络书籍
    public static final int TYPE_FOLDER = 2; // 文件夹
    public static final int TYPE_AD = 3; // 广告位
    public static final int TYPE_NATIVE_BOOK = 5; // 本地导入的 txt/epub
    public static final int TYPE_NEW_FOLDER = 6; // 新建文件夹
    public static final int TYPE_FEEDBACK = 7; // 反馈入口

    public abstract int getType();
}
