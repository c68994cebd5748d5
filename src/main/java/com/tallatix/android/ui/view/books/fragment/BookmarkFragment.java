/*
 * Shows the bookmarks the reader saved for one book, read as a JSON list from the reader's
 * SharedPreferences file under the book id, and writes the list back after each delete. onResume
 * reloads from storage, and every change to the list or to edit mode goes through the adapter's
 * setBookmarks. Edit mode is toggled by a long press and cleared whenever the list becomes empty,
 * and a tap in edit mode only leaves it.
 */
package com.tallatix.android.ui.view.books.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookMarkInfo;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.books.MyDirMarkActivity;
import com.tallatix.android.ui.view.books.adapter.BookMarkAdapter;
import com.tallatix.android.ui.view.reader.controller.ReaderController;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签页：列出阅读页为本书保存的书签（与 ReaderController 同一个 SharedPreferences 文件、同一格式），
 * 点击从书签位置打开阅读页；长按进入编辑，可逐个删除。
 */
public class BookmarkFragment extends BaseFragment implements BookMarkAdapter.OnDeleteListener {

    private static final String TAG = "BookmarkFragment";

    private final Gson mGson = new Gson();
    /**
     * Shared with the adapter and cleared and refilled in place on each load.
     */
    private final List<BookMarkInfo> mBookmarks = new ArrayList<>();
    private String mBookId;
    private boolean mEditable;
    private ListView mListView;
    private BookMarkAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mBookId stays null and the list stays empty.
        mBookId = args == null ? null : args.getString(MyDirMarkActivity.bookIdKey);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void initView() {
        mListView = (ListView) findView(R.id.bookmark_list);
        TextView emptyView = (TextView) findView(R.id.bookmark_empty);
        mListView.setEmptyView(emptyView);
        mAdapter = new BookMarkAdapter(mBookmarks, false, this);
        mListView.setAdapter(mAdapter);
        // Positions index mBookmarks directly, which is the list the adapter shows.
        mListView.setOnItemClickListener((parent, view, position, id) -> openBookmark(mBookmarks.get(position)));
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            // setEditable refuses to turn edit mode on for an empty list.
            setEditable(!mEditable);
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips loading until initView has created the adapter.
        if (mAdapter != null) {
            loadBookmarks();
        }
    }

    private void loadBookmarks() {
        mBookmarks.clear();
        if (!TextUtils.isEmpty(mBookId)) {
            String json = preferences().getString(mBookId, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // The TypeToken makes Gson build a List of BookMarkInfo instead of a list of
                    // generic maps.
                    List<BookMarkInfo> marks = mGson.fromJson(json, new TypeToken<List<BookMarkInfo>>() {
                    }.getType());
                    if (marks != null) {
                        mBookmarks.addAll(marks);
                    }
                } catch (RuntimeException e) {
                    Logger.error(TAG, "Bookmarks of " + mBookId + " unreadable: " + e.getMessage());
                }
            }
        }
        if (mBookmarks.isEmpty()) {
            mEditable = false;
        }
        mAdapter.setBookmarks(mBookmarks, mEditable);
    }

    private void setEditable(boolean editable) {
        // E.g. setEditable(true) with no bookmarks leaves edit mode off.
        mEditable = editable && !mBookmarks.isEmpty();
        mAdapter.setBookmarks(mBookmarks, mEditable);
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(ReaderController.BOOKMARK_PREFS, Context.MODE_PRIVATE);
    }

    private void openBookmark(BookMarkInfo mark) {
        // A tap while editing only ends edit mode.
        if (mEditable) {
            setEditable(false);
            return;
        }
        EventTracker.trackClick("catalog_bookmark_click");
        DialogHelper.openBookReader(activity, mBookId, mark.getChapterNum(), mark.getChapterId(), mark.getChapterOffset(), -1);
        // The host activity closes once the reader has been opened.
        activity.finish();
    }

    @Override
    public void onDeleteClick(int position) {
        // Positions outside the current list are ignored.
        if (position < 0 || position >= mBookmarks.size()) {
            return;
        }
        mBookmarks.remove(position);
        SharedPreferences.Editor editor = preferences().edit();
        if (mBookmarks.isEmpty()) {
            // Deleting the last bookmark removes the key instead of storing an empty list.
            editor.remove(mBookId);
        } else {
            editor.putString(mBookId, mGson.toJson(mBookmarks));
        }
        editor.apply();
        // Refreshes the list and drops edit mode if nothing is left.
        setEditable(mEditable);
    }
}
