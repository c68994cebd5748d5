/*
 * Runs the shelf's editing UI and folder navigation on behalf of BookshelfPresenter, which owns
 * the items, the selection and the edit mode. A lazily built bottom popup holds the delete and
 * move buttons, and their enabled state follows the number of selected books. Opening a folder
 * points the presenter at that folder and shows its items in a dialog grid; closing the dialog
 * returns the presenter to the shelf root. Delete, rename, move and new-folder actions each
 * confirm or collect a name in a dialog, change data through the presenter, and then refresh the
 * view and the buttons.
 */
package com.tallatix.android.ui.view.homepage.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookShelfFolderInfo;
import com.tallatix.android.model.BookShelfItemInfo;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.theme.dialog.EditTextDialog;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.homepage.shelf.BookShelfAdapter;
import com.tallatix.android.ui.view.homepage.widget.BookshelfItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的编辑菜单（底部的删除、移入文件夹）与页面跳转（打开文件夹、打开阅读器）
 */
public class BookshelfNavigator {

    /**
     * All data and edit state live in the presenter; this class keeps only UI objects.
     */
    private final BookshelfPresenter mPresenter;

    private PopupWindow mEditMenu;
    private TextView mDeleteButton;
    private TextView mMoveButton;

    /**
     * Non-null only while a folder dialog is open, so refreshEditButtons can refresh its grid.
     */
    private BookShelfAdapter<BookShelfItemInfo> mFolderAdapter;

    public BookshelfNavigator(BookshelfPresenter presenter) {
        mPresenter = presenter;
    }

    private TDMainActivity getActivity() {
        // Returns null once the presenter has no view, and each caller checks for this before
        // building UI.
        return mPresenter.getView() == null ? null : mPresenter.getView().getMainActivity();
    }

    /**
     * 底部编辑菜单。显示时主页的浮层盖住书架管理栏，菜单关闭后恢复
     */
    public PopupWindow getEditMenu() {
        // The menu is built once, on the first call, and needs a live activity at that point.
        if (mEditMenu == null) {
            Activity activity = getActivity();
            View content = LayoutInflater.from(activity).inflate(R.layout.bookshelf_edit_menu, null);
            mDeleteButton = (TextView) content.findViewById(R.id.edit_menu_delete);
            mMoveButton = (TextView) content.findViewById(R.id.edit_menu_move);
            mDeleteButton.setOnClickListener(v -> confirmDelete());
            mMoveButton.setOnClickListener(v -> chooseFolder());
            // The last argument, false, keeps the popup unfocusable.
            mEditMenu = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // 不获取焦点：书架仍可点选书籍，返回键交给主页处理
            mEditMenu.setOutsideTouchable(false);
            // Dismissing the menu calls setRefreshing(false) on the view when one is still
            // attached.
            mEditMenu.setOnDismissListener(() -> {
                if (mPresenter.getView() != null) {
                    mPresenter.getView().setRefreshing(false);
                }
            });
            updateEditButtons(mPresenter.getSelectedBooks());
        }
        return mEditMenu;
    }

    public void showEditMenu(View anchor) {
        // A detached or missing anchor has no window token, and showing the popup would then fail,
        // so the call is skipped.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        PopupWindow menu = getEditMenu();
        updateEditButtons(mPresenter.getSelectedBooks());
        if (!menu.isShowing()) {
            menu.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 按选中的书籍数量更新按钮：没有选中时不可用
     */
    public void updateEditButtons(List<BookInfo> selectedBooks) {
        // Before the menu is built there are no buttons to update.
        if (mDeleteButton == null) {
            return;
        }
        int count = selectedBooks == null ? 0 : selectedBooks.size();
        // For example, 3 selected books show "删除(3)" with both buttons enabled; 0 books, or a null
        // list, show plain "删除" with both disabled.
        mDeleteButton.setText(count > 0 ? "删除(" + count + ")" : "删除");
        mDeleteButton.setEnabled(count > 0);
        mMoveButton.setEnabled(count > 0);
    }

    /**
     * 选中状态变化后调用：刷新按钮与打开的文件夹，编辑模式下菜单被关掉时重新弹出
     */
    public void refreshEditButtons() {
        updateEditButtons(mPresenter.getSelectedBooks());
        if (mFolderAdapter != null) {
            mFolderAdapter.setItems(mPresenter.getItems());
        }
        // If edit mode is on but the menu is not showing, the presenter is asked to bring it back.
        if (mPresenter.isEditMode() && (mEditMenu == null || !mEditMenu.isShowing())) {
            mPresenter.refreshEditMenu();
        }
    }

    public void resetEditButtons() {
        // Passing null is treated as zero selected books, so both buttons are disabled.
        updateEditButtons(null);
        if (mEditMenu != null && mEditMenu.isShowing()) {
            mEditMenu.dismiss();
        }
    }

    /**
     * 选中当前页全部书籍
     */
    public void selectAll() {
        mPresenter.selectBooks(getPageBooks(), true);
        refreshEditButtons();
    }

    /**
     * 取消选中当前页全部书籍；refresh 为 true 时同时刷新编辑按钮
     */
    public void unselectAll(boolean refresh) {
        mPresenter.selectBooks(getPageBooks(), false);
        if (refresh) {
            updateEditButtons(mPresenter.getSelectedBooks());
        }
    }

    /**
     * Includes the books inside folders, so select-all also covers books that sit inside folders
     * on the current page.
     */
    private List<BookInfo> getPageBooks() {
        List<BookInfo> books = new ArrayList<>();
        for (BookShelfItemInfo item : mPresenter.getItems()) {
            if (item instanceof BookInfo) {
                books.add((BookInfo) item);
            } else if (item instanceof BookShelfFolderInfo) {
                books.addAll(((BookShelfFolderInfo) item).getBookInfos());
            }
        }
        return books;
    }

    public void openReader(Activity activity, BookInfo book) {
        mPresenter.openBookFrom(activity, book);
    }

    /**
     * 在对话框中打开文件夹：书架进入该文件夹，点击与编辑模式下的选中照常交给 presenter，
     * 关闭对话框后回到书架根目录
     */
    public void openFolder(final BookShelfFolderInfo folder) {
        final TDMainActivity activity = getActivity();
        if (folder == null || activity == null || activity.isFinishing()) {
            return;
        }
        // The presenter is switched to the folder before the adapter is filled, so getItems
        // returns that folder's contents.
        mPresenter.openFolder(folder);
        View content = LayoutInflater.from(activity).inflate(R.layout.bookshelf_folder_dialog, null);
        TextView title = (TextView) content.findViewById(R.id.folder_title);
        title.setText(folder.getFolderName());
        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.folder_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new BookshelfItemDecoration(activity));
        // The presenter also serves as the item listener, so taps and selections inside the folder
        // work as they do on the shelf.
        mFolderAdapter = new BookShelfAdapter<>(activity, mPresenter);
        mFolderAdapter.setItemActionListener(mPresenter);
        mFolderAdapter.setItems(mPresenter.getItems());
        recyclerView.setAdapter(mFolderAdapter);

        final Dialog dialog = new Dialog(activity, R.style.TANUNCStyle);
        dialog.setContentView(content);
        content.findViewById(R.id.folder_close).setOnClickListener(v -> dialog.dismiss());
        content.findViewById(R.id.folder_rename).setOnClickListener(v -> {
            dialog.dismiss();
            renameFolder(folder.getFolderName());
        });
        // Every way of closing, including rename, clears the adapter reference, points the
        // presenter back to the root and redraws the shelf.
        dialog.setOnDismissListener(d -> {
            mFolderAdapter = null;
            mPresenter.openFolder(null);
            mPresenter.refreshView();
        });
        dialog.show();
    }

    private void renameFolder(final String oldName) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final EditTextDialog dialog = createNameDialog(activity, "重命名文件夹", oldName);
        dialog.getConfirmButton().setOnClickListener(v -> {
            // The input is trimmed; an empty name keeps the dialog open and shows a toast.
            String name = dialog.getInputText() == null ? "" : dialog.getInputText().trim();
            if (TextUtils.isEmpty(name)) {
                CommonUtils.showToast("请输入文件夹名称", false);
                return;
            }
            // Keeping the same name skips the duplicate check and closes the dialog without
            // renaming.
            if (!name.equals(oldName)) {
                if (mPresenter.isFolderNameTaken(name)) {
                    CommonUtils.showToast("已有同名文件夹", false);
                    return;
                }
                List<BookShelfItemInfo> items = mPresenter.getItems();
                // The first folder item whose name matches oldName is renamed by its index in the
                // current items.
                for (int i = 0; i < items.size(); i++) {
                    BookShelfItemInfo item = items.get(i);
                    if (item instanceof BookShelfFolderInfo
                            && oldName.equals(((BookShelfFolderInfo) item).getFolderName())) {
                        mPresenter.renameItem(i, name);
                        break;
                    }
                }
            }
            dialog.dismiss();
            mPresenter.refreshView();
        });
    }

    private EditTextDialog createNameDialog(Activity activity, String title, String text) {
        final EditTextDialog dialog = new EditTextDialog(activity);
        dialog.setTitleText(title, 0);
        dialog.setIntroVisibility(View.GONE);
        dialog.getEditText().setHint("文件夹名称");
        if (!TextUtils.isEmpty(text)) {
            dialog.getEditText().setText(text);
            dialog.getEditText().setSelection(text.length());
        }
        dialog.getCancelButton().setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    private void confirmDelete() {
        Activity activity = getActivity();
        final List<BookInfo> selected = mPresenter.getSelectedBooks();
        // Nothing happens without an activity or without a selection.
        if (activity == null || selected.isEmpty()) {
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("删除书籍");
        dialog.setMessage("确定从书架删除选中的" + selected.size() + "本书吗？");
        dialog.setPositiveButton("删除", v -> {
            dialog.dismiss();
            mPresenter.deleteSelected();
            // If deleting empties the shelf, edit mode is turned off; otherwise the view and
            // button counts are refreshed.
            if (mPresenter.isEmpty()) {
                mPresenter.setEditMode(false);
            } else {
                mPresenter.refreshView();
                updateEditButtons(mPresenter.getSelectedBooks());
            }
        });
        dialog.setNegativeButton("取消", v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * 移入文件夹：选择已有文件夹或新建一个
     */
    private void chooseFolder() {
        final Activity activity = getActivity();
        if (activity == null || mPresenter.getSelectedBooks().isEmpty()) {
            return;
        }
        final List<BookShelfFolderInfo> folders = mPresenter.getFolders();
        // One extra slot follows the folder names; for example, with 2 folders the array has
        // length 3 and which == 2 means a new folder.
        String[] names = new String[folders.size() + 1];
        for (int i = 0; i < folders.size(); i++) {
            names[i] = folders.get(i).getFolderName();
        }
        names[folders.size()] = "新建文件夹";
        new AlertDialog.Builder(activity)
                .setTitle("移入文件夹")
                .setItems(names, (d, which) -> {
                    if (which < folders.size()) {
                        moveToFolder(folders.get(which).getFolderName());
                    } else {
                        createFolder(activity);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void createFolder(Activity activity) {
        final EditTextDialog dialog = createNameDialog(activity, "新建文件夹", null);
        dialog.getConfirmButton().setOnClickListener(v -> {
            String name = dialog.getInputText() == null ? "" : dialog.getInputText().trim();
            if (TextUtils.isEmpty(name)) {
                CommonUtils.showToast("请输入文件夹名称", false);
                return;
            }
            // A taken name keeps the dialog open; only a new, non-empty name closes it and moves
            // the books.
            if (mPresenter.isFolderNameTaken(name)) {
                CommonUtils.showToast("已有同名文件夹", false);
                return;
            }
            dialog.dismiss();
            moveToFolder(name);
        });
    }

    private void moveToFolder(String name) {
        // Both the existing-folder path and the new-folder path pass the chosen name to
        // presenter.createFolder, followed by a view and button refresh.
        mPresenter.createFolder(name);
        mPresenter.refreshView();
        updateEditButtons(mPresenter.getSelectedBooks());
    }
}
