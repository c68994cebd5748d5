/*
 * Turns taps on the bookshelf list and its item callbacks into calls on a ShelfManager obtained
 * through getInstance() and on a HomeView, with a BookshelfNavigator that handles edit buttons,
 * folders and the reader. An edit-mode flag decides whether tapping a book selects it or opens it.
 * Entering edit mode shows loading and the search bar and sets up the buttons. Leaving it resets
 * the buttons, hides loading, makes items checkable again, reloads the shelf, clears the selection
 * and redraws the view. Most position-based handlers first check the position against the current
 * item list, then catch and print any exception instead of letting it escape.
 */
package com.tallatix.android.ui.view.homepage.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookShelfFolderInfo;
import com.tallatix.android.model.BookShelfItemInfo;
import com.tallatix.android.model.json.SyncBookInfo;
import com.tallatix.android.ui.view.homepage.adapter.BookshelfItemCallback;
import com.tallatix.android.ui.view.homepage.presenter2.HomeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架列表相关presenter
 */
public class BookshelfPresenter extends BookshelfItemCallback implements
        AdapterView.OnItemClickListener {

    private HomeView view = null;

    /**
     * Built in the constructor with a reference back to this presenter, so the presenter and
     * navigator live and die together.
     */
    private BookshelfNavigator navigator = null;

    /**
     * Shelf items, selection, folders and persistence are all delegated here; the presenter keeps
     * no copy of the item list and reads it again on every click.
     */
    private ShelfManager bookShelfManager;

    /**
     * Changed only by setEditMode and exitEditMode; the click handlers read it to choose between
     * selecting and opening.
     */
    private boolean editMode = false;

    /**
     * The setter replaces this reference with the caller's map rather than copying its entries.
     */
    private Map<String, SyncBookInfo> syncBookInfos = new HashMap<String, SyncBookInfo>();

    public BookshelfPresenter(HomeView view) {
        this.view = view;
        this.navigator = new BookshelfNavigator(this);
        bookShelfManager = ShelfManager.getInstance();
    }

    public List<BookShelfItemInfo> getItems() {
        return bookShelfManager.getItems();
    }

    public boolean isEmpty() {
        return bookShelfManager.isEmpty();
    }

    /*
     * 从ShelfManager获取的操作
     */
    void openFolder(BookShelfFolderInfo folder) {
        bookShelfManager.openFolder(folder);
    }

    void createFolder(String name) {
        bookShelfManager.createFolder(name);
    }

    void renameItem(int itemIndex, String name) {
        bookShelfManager.renameItem(itemIndex, name);
    }

    /*
     * 刷新视图
     */
    void refreshView() throws NullPointerException {
        // A null view makes this throw NullPointerException, which setEditMode catches.
        view.hideEmptyView();
    }

    public String getOnlineBookIds() {
        return bookShelfManager.getOnlineBookIds();
    }

    public void setSyncBookInfos(Map<String, SyncBookInfo> syncBookInfos) {
        this.syncBookInfos = syncBookInfos;
    }

    public Map<String, SyncBookInfo> getSyncBookInfos() {
        return syncBookInfos;
    }

    public void loadShelf() {
        bookShelfManager.loadShelf();
    }

    void saveShelf() {
        bookShelfManager.saveShelf();
    }

    List<BookShelfFolderInfo> getFolders() {
        return bookShelfManager.getFolders();
    }

    boolean isFolderNameTaken(String name) {
        return bookShelfManager.isFolderNameTaken(name);
    }

    /*
     * 编辑模式
     */
    public boolean isEditMode() {
        return editMode;
    }

    public void deleteSelected() {
        bookShelfManager.deleteSelected();
    }

    public void setEditMode(boolean editMode) {
        try {
            // The flag is assigned before any view call, so it keeps its new value even if a later
            // call throws.
            this.editMode = editMode;
            if (!editMode) {
                // exitEditMode clears the flag again and also reloads the shelf and clears the
                // selection.
                exitEditMode();
            } else {
                view.showLoading();
                view.showSearchBar();
                // 按钮初始化
                navigator.updateEditButtons(null);
            }
            // Runs after either branch, so the empty view is hidden both on entering and on
            // leaving edit mode.
            refreshView();
        } catch (NullPointerException e) {
            // Only NullPointerException is caught; a half-applied state change is printed and left
            // as it is.
            e.printStackTrace();
        }
    }

    public void refreshEditMenu() {
        // Counterpart of resetEditState: this shows the menu and sets refreshing to true, and that
        // one resets the buttons and sets it back to false.
        navigator.showEditMenu(view.getRootView());
        view.setRefreshing(true);
    }

    private void resetEditState() {
        navigator.resetEditButtons();
        view.setRefreshing(false);
    }

    public BookshelfNavigator getNavigator() {
        return navigator;
    }

    public void exitEditMode() throws NullPointerException {
        editMode = false;
        resetEditState();
        view.hideLoading();
        // Undoes the setCheckable(false) calls the click handlers make outside edit mode.
        this.setCheckable(true);
        // The shelf is reloaded, then the selection cleared, then the view redrawn, so the list
        // shows fresh items with nothing selected.
        loadShelf();
        bookShelfManager.clearSelection();
        view.refreshBookshelf();
    }

    /*
     * 整个表项的单击逻辑
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // Positions past the item list return quietly: with 5 items, position 5 does nothing.
            // A negative position is not checked here and ends in the catch below.
            if (position >= bookShelfManager.getItems().size()) {
                return;
            }

            if (editMode) {
                /*
                 * 编辑模式下，单击选中书籍
                 */
                BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(position);

                /*
                 * 点击事件选中
                 */
                if (itemInfo instanceof BookInfo) {
                    selectBook((BookInfo) itemInfo, true);
                    navigator.refreshEditButtons(); // 刷新编辑按钮

                } else if (itemInfo instanceof BookShelfFolderInfo) {
                    // Even in edit mode, tapping a folder opens it instead of selecting it.
                    navigateToFolder((BookShelfFolderInfo) itemInfo);
                }
            } else {
                /*
                 * 非编辑模式下，单击打开书籍
                 */

                setCheckable(false);

                BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(position);

                // Books open through openBook, which records an analytics event; folders go to the
                // navigator.
                if (itemInfo instanceof BookInfo) {
                    openBook((BookInfo) itemInfo);
                } else if (itemInfo instanceof BookShelfFolderInfo) {
                    navigateToFolder((BookShelfFolderInfo) itemInfo);
                }

            }
        } catch (Exception e) {
            // Any failure is printed and the tap is dropped.
            e.printStackTrace();
        }

    }

    void selectBook(BookInfo book, boolean childrenNotified) {
        bookShelfManager.selectBook(book, childrenNotified);
    }

    void selectBooks(List<BookInfo> books, boolean val) {
        bookShelfManager.selectBooks(books, val);
    }

    public void setCheckable(boolean checkable) {
        bookShelfManager.setCheckable(checkable);
    }

    public void setDeleteMode(boolean deleteMode) {
        bookShelfManager.setDeleteMode(deleteMode);
    }

    void deleteBooks(List<BookInfo> books) {
        bookShelfManager.deleteBooks(books);
    }

    public List<BookInfo> getSelectedBooks() {
        return bookShelfManager.getSelectedBooks();
    }

    /*
     * 打开书籍、文件夹等
     */
    public void openBook(final BookInfo book) {
        if (view.isVisibleToUser()) {
            // The event name depends on whether the view is visible to the user when the book is
            // opened.
            EventTracker.track("bookshelf_reader");
        } else {
            EventTracker.track("bookstore_bookshelf_reader");
        }
        openBookFrom(view.getMainActivity(), book);
    }

    public void openBookFrom(Activity context, final BookInfo book) {
        // The manager does the opening, using the activity passed in as context.
        bookShelfManager.openBook(context, book);
    }

    private void navigateToFolder(BookShelfFolderInfo sub_folder) {
        navigator.openFolder(sub_folder);
    }

    public void openReader(BookInfo book) {
        navigator.openReader(view.getMainActivity(), book);
    }

    HomeView getView() {
        return view;
    }

    // 点击高亮书籍跳转至排行榜
    @Override
    public void onRankingClick(int pos) {
        // The position is not range-checked here. For a book with id 42 the view receives
        // CommonUtils.buildUrl("/android/categoryRanking/?bookId=42"); folders are ignored.
        BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(pos);
        if(itemInfo instanceof BookInfo){
            BookInfo book = (BookInfo) itemInfo;
            view.showMessage(CommonUtils.buildUrl("/android/categoryRanking/?bookId="
                    + book.getBookId()));
        }
    }

    @Override
    public void onBookClick(int pos) {
        try {
            if (pos >= bookShelfManager.getItems().size()) {
                return;
            }

            // Unlike onItemClick, this handler never opens folders; in edit mode a tap only
            // selects a book and refreshes the buttons.
            if (editMode) {
                BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(pos);

                /*
                 * 点击事件选中
                 */
                if (itemInfo instanceof BookInfo) {
                    selectBook((BookInfo) itemInfo, true);
                    navigator.refreshEditButtons(); // 刷新编辑按钮
                }
            } else {
                setCheckable(false);

                BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(pos);

                if (itemInfo instanceof BookInfo) {
                    openBook((BookInfo) itemInfo);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFolderClick(int pos) {
        try {
            if (pos >= bookShelfManager.getItems().size()) {
                return;
            }
            // In edit mode the checkable state is left unchanged before the folder opens.
            if (!editMode) {
                setCheckable(false);
            }
            BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(pos);
            if (itemInfo instanceof BookShelfFolderInfo) {
                navigateToFolder((BookShelfFolderInfo) itemInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFolderLongClick(int pos) {
        try {
            if (pos >= bookShelfManager.getItems().size()) {
                return;
            }
            // A long press outside edit mode enters edit mode and shows the edit menu; the folder
            // at that position then opens in either case.
            if (!editMode) {
                setCheckable(false);
                setEditMode(true);
                refreshEditMenu();
            }
            BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(pos);
            if (itemInfo instanceof BookShelfFolderInfo) {
                navigateToFolder((BookShelfFolderInfo) itemInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadClick(int pos) {
        // The superclass handler runs before the bounds check.
        super.onReadClick(pos);
        try {
            if (pos >= bookShelfManager.getItems().size()) {
                return;
            }
            // Leaving edit mode reloads the shelf, so the item at pos is read from the reloaded
            // list; a non-book item makes the cast fail, and the catch below prints it.
            exitEditMode();
            BookShelfItemInfo itemInfo = bookShelfManager.getItems().get(pos);

            openReader((BookInfo) itemInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFeedbackClick(int pos) {
        super.onFeedbackClick(pos);
        // The feedback screen opens through the router with the main activity, whatever pos is.
        ActionDispatcher.handleRouterUrl("/activity/feedback", view.getMainActivity());
    }

    public void releaseResources() {
        // Releases the shelf manager's resources; the presenter keeps its references afterwards.
        bookShelfManager.release();
    }
}
