/*
 * Shows the books read on this device from the local reading-history table and reopens a book at
 * its saved chapter and offset. The query runs on an IO thread and its result lands on the main
 * thread in showHistory, which refills mHistory, the one list that both the adapter and the
 * item-click handler index. The toolbar action confirms first, then empties the table and the
 * list. A string event on the EventBus or a call to refresh() reloads the list, and the bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.tallatix.android.ui.view.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.common.database.ormlite.table.ReadingHistoryModel;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TDToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 阅读历史：本机读过的书（最近的在前），点击从上次读到的章节继续读，可清空。
 * 阅读页保存记录后（event_refresh_readhistory）重新读取
 */
@Route(path = "/activity/reading_history")
public class ReadingHistoryActivity extends BaseActivity {

    private TDStatusView mStatusView;
    private ListView mListView;
    private TDToolbarView mToolbar;
    /**
     * Final list that is cleared and refilled in place, so the adapter keeps pointing at the same
     * instance. It is only changed on the main thread, because showHistory runs after
     * observeOn(mainThread).
     */
    private final List<ReadingHistoryModel> mHistory = new ArrayList<>();
    private HistoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_history);
        // Registered before the first load so that a refresh event sent while this page is open
        // triggers loadHistory; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mToolbar = findViewById(R.id.reading_history_toolbar);
        mStatusView = findViewById(R.id.reading_history_status);
        mListView = findViewById(R.id.reading_history_list);
        mAdapter = new HistoryAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mHistory directly; it is in range because the adapter
                // reports mHistory.size() as its count.
                openBook(mHistory.get(position));
            }
        });
        // Every toolbar tap goes to confirmClear, which does nothing when the list is empty;
        // showHistory also disables the menu in that case.
        mToolbar.setToolbarListener(v -> confirmClear());
        loadHistory();
    }

    /**
     * 在后台线程读库（读时会顺带裁剪过多的记录）
     */
    private void loadHistory() {
        // This status stays until showHistory replaces it with 64 or 8.
        mStatusView.setStatus(48);
        // A failed query is not reported; it is shown as an empty list, so the page ends in the
        // empty status 64 instead of an error state.
        addDisposable(Observable.fromCallable(() -> new ReadingHistoryDao().queryHistory())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showHistory, throwable -> showHistory(new ArrayList<ReadingHistoryModel>())));
    }

    /**
     * A null argument counts as an empty result, which lets clearHistory pass null to blank the
     * page without querying again.
     */
    private void showHistory(List<ReadingHistoryModel> history) {
        mHistory.clear();
        if (history != null) {
            mHistory.addAll(history);
        }
        mAdapter.notifyDataSetChanged();
        // Status 64 when nothing is left and 8 otherwise; the clear menu is enabled only when
        // there is something to clear.
        mStatusView.setStatus(mHistory.isEmpty() ? 64 : 8);
        mToolbar.setMenuEnabled(!mHistory.isEmpty());
    }

    private void openBook(ReadingHistoryModel model) {
        EventTracker.logEvent("readingHistory_book");
        // A missing chapter id is passed as an empty string so the reader never receives null; the
        // chapter number and offset are passed through unchanged.
        DialogHelper.openBookReader(this, model.getBookId(), model.getBookChapterNumber(),
                model.getBookChapterId() == null ? "" : model.getBookChapterId(), model.getBookChapterOffset(), -1);
    }

    private void confirmClear() {
        if (mHistory.isEmpty()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.connect_message);
        dialog.setMessage(R.string.reading_history_clear_message);
        dialog.setPositiveButton(R.string.reading_history_clear, v -> {
            dialog.dismiss();
            clearHistory();
        });
        dialog.setNegativeButton(R.string.reading_history_cancel, v -> dialog.dismiss());
    }

    /**
     * Deletes on an IO thread. On success the page is blanked locally through showHistory(null);
     * on failure the table is read again so the list shows whatever rows actually remain.
     */
    private void clearHistory() {
        addDisposable(Observable.fromCallable(() -> {
                    new ReadingHistoryDao().clearHistory();
                    return Boolean.TRUE;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> showHistory(null), throwable -> loadHistory()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // TextUtils.equals is null-safe, so a null event is ignored here instead of throwing.
        if (TextUtils.equals("event_refresh_readhistory", event)) {
            loadHistory();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads mHistory directly, so every change to that list must be followed by
     * notifyDataSetChanged, as showHistory does.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHistory.size();
        }

        @Override
        public ReadingHistoryModel getItem(int position) {
            return mHistory.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when there is no recycled one; recycled rows have every
            // field set again below, so nothing from a previous book remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReadingHistoryActivity.this).inflate(R.layout.item_reading_history, parent, false);
            }
            ReadingHistoryModel model = getItem(position);
            ImageView cover = convertView.findViewById(R.id.reading_history_cover);
            TextView name = convertView.findViewById(R.id.reading_history_name);
            TextView author = convertView.findViewById(R.id.reading_history_author);
            TextView progress = convertView.findViewById(R.id.reading_history_progress);
            TextView time = convertView.findViewById(R.id.reading_history_time);
            name.setText(model.getBookName());
            author.setText(model.getBookAuthor());
            progress.setText(model.getBookReadingProgress());
            // Formats the saved reading time with the pattern year-month-day hour:minute.
            time.setText(DateFormat.format("yyyy-MM-dd HH:mm", model.getBookReadingTime()));
            // Glide ties the request to this activity and replaces any earlier load on the same
            // ImageView, so a recycled row cannot end up showing an older cover; the default cover
            // is shown while loading.
            Glide.with(ReadingHistoryActivity.this)
                    .load(model.getBookCoverUrl())
                    .placeholder(R.drawable.bookshelf_bookcover_def)
                    .into(cover);
            return convertView;
        }
    }
}
