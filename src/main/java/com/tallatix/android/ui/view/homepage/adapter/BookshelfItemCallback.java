/*
 * Base for shelf item listeners. Subclasses supply the edit-mode state and handle book, ranking
 * and folder clicks. Long-pressing a book is built from those pieces: it turns on edit mode and
 * shows the edit menu if needed, then replays a normal book click. The remaining item actions
 * default to doing nothing.
 */
package com.tallatix.android.ui.view.homepage.adapter;

import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter;

/**
 * 书架表项的点击回调。书籍、文件夹、排行标签由子类处理；
 * 长按书籍进入编辑模式并选中该书，其余表项默认不处理
 */
public abstract class BookshelfItemCallback implements BookShelfAdapter.ItemActionListener {

    public abstract boolean isEditMode();

    public abstract void setEditMode(boolean editMode);

    public abstract void refreshEditMenu();

    @Override
    public abstract void onBookClick(int position);

    @Override
    public abstract void onRankingClick(int position);

    @Override
    public abstract void onFolderClick(int position);

    @Override
    public abstract void onFolderLongClick(int position);

    /**
     * 长按书籍：未在编辑模式时先进入编辑模式并弹出编辑菜单，再按编辑模式下的单击选中该书
     */
    @Override
    public void onBookLongClick(int position) {
        // Edit mode is set before onBookClick runs, so a subclass that checks isEditMode treats
        // this press as a selection.
        if (!isEditMode()) {
            setEditMode(true);
            refreshEditMenu();
        }
        onBookClick(position);
    }

    /**
     * 继续阅读
     */
    public void onReadClick(int position) {
    }

    @Override
    public void onFeedbackClick(int position) {
    }

    /**
     * 新建文件夹入口
     */
    @Override
    public void onSimpleClick(int position) {
    }

    /**
     * 文字广告位
     */
    @Override
    public void onTextClick(int position) {
    }
}
