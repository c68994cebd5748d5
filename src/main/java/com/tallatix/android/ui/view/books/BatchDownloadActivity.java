/*
 * Loads the book's chapter list from BatchDownloadApi, marks chapters whose files already exist
 * locally, and lets the user tick the chapters not yet downloaded, keyed by chapter number in
 * mSelected. updateSummary recomputes the count and price after every change to the selection. On
 * download the selection is split into chapters to buy and free ones, and goes through checkPay or
 * logFree before downloadChapters. downloadChapters fetches the chapters one at a time through
 * BuyBookHelper callbacks. mDownloading blocks selection and new runs from the start of
 * downloadChapters until the last callback.
 */
package com.tallatix.android.ui.view.books;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.json.result.BatchDownloadListResult;
import com.tallatix.android.model.json.result.BatchDownloadListResultDiscounts;
import com.tallatix.android.model.json.result.BatchDownloadListResultInfo;
import com.tallatix.android.model.json.result.CheckPayResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BatchDownloadApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TDStatusView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 批量下载（会员功能）：列出本书章节，勾选后计算需支付的塔豆，向服务器核对价格并购买未购章节，再逐章下载到本地。
 * 只有服务器确认为会员的用户可以下载，其他用户看到开通会员的提示。
 */
public class BatchDownloadActivity extends BaseActivity {

    public static final String EXTRA_BOOK_ID = "bookId";

    /**
     * Stays null until onChaptersLoaded runs; startDownload returns at once while it is null.
     */
    private String mBookId;
    private BatchDownloadListResult mResult;
    private final List<BatchDownloadListResultInfo> mChapters = new ArrayList<>();
    /**
     * 勾选的章节（按章节序号）
     */
    private final Set<Integer> mSelected = new HashSet<>();
    /**
     * True from the start of downloadChapters until onDownloadFinished; chapter toggles,
     * select-all and startDownload all return early while it is set.
     */
    private boolean mDownloading;

    private TDStatusView mStatusView;
    private ListView mListView;
    private TextView mSelectAllView;
    private TextView mSummaryView;
    private TextView mBalanceView;
    private Button mDownloadButton;
    private ChapterAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_download);
        mBookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        // Without a book id there is nothing to request, so the activity closes before any view is
        // wired.
        if (TextUtils.isEmpty(mBookId)) {
            finish();
            return;
        }
        mStatusView = (TDStatusView) findViewById(R.id.status_view);
        mListView = (ListView) findViewById(R.id.batch_chapter_list);
        mSelectAllView = (TextView) findViewById(R.id.batch_select_all);
        mSummaryView = (TextView) findViewById(R.id.batch_summary);
        mBalanceView = (TextView) findViewById(R.id.batch_balance);
        mDownloadButton = (Button) findViewById(R.id.batch_download_btn);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mSelectAllView.setOnClickListener(v -> toggleSelectAll());
        mDownloadButton.setOnClickListener(v -> startDownload());
        mStatusView.setOnStatusClickListener((status, isButton) -> {
            // Only the status that a failed load sets triggers a retry; taps on other statuses do
            // nothing.
            if (status == 32) {
                loadChapters();
            }
        });
        mAdapter = new ChapterAdapter();
        mListView.setAdapter(mAdapter);
        // Positions index mChapters directly, matching the adapter's getItem.
        mListView.setOnItemClickListener((parent, view, position, id) -> toggleChapter(mChapters.get(position)));
        loadChapters();
    }

    private BatchDownloadApi api() {
        return ApiClient.getInstance().create(BatchDownloadApi.class);
    }

    private void loadChapters() {
        // One status is shown while the request runs; a failure switches to the status whose tap
        // calls loadChapters again.
        mStatusView.setStatus(48);
        api().getBatchDownloadList(mBookId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BatchDownloadListResult>(this) {
                    @Override
                    protected void onSuccess(BatchDownloadListResult result) {
                        onChaptersLoaded(result);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, BatchDownloadListResult result) {
                        super.onError(e, message, code, result);
                        mStatusView.setStatus(32);
                    }
                });
    }

    private void onChaptersLoaded(BatchDownloadListResult result) {
        mResult = result;
        mChapters.clear();
        // A reload drops the previous selection along with the old chapter list.
        mSelected.clear();
        if (result != null && result.getChapters() != null) {
            for (BatchDownloadListResultInfo chapter : result.getChapters()) {
                // Chapters without a number are left out, because both selection and the
                // local-file lookup key on it.
                if (chapter != null && chapter.getChapterNum() != null) {
                    if (ChapterFileUtils.isChapterExists(mBookId, chapter.getChapterNum())) {
                        chapter.setDownloadStatus(BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_DONE);
                    }
                    mChapters.add(chapter);
                }
            }
            // Sorting uses the ordering that BatchDownloadListResultInfo itself defines.
            Collections.sort(mChapters);
        }
        mAdapter.notifyDataSetChanged();
        mStatusView.setStatus(mChapters.isEmpty() ? 64 : 8);
        if (result != null) {
            showBalance(result.getTadou(), result.getTaquan());
        }
        updateSummary();
    }

    private void showBalance(int tadou, int taquan) {
        mBalanceView.setText(getString(R.string.batch_download_balance, tadou, taquan));
    }

    /**
     * Chapters that are finished or in progress count as downloaded; they cannot be ticked and are
     * left out of select-all and countSelectable.
     */
    private boolean isDownloaded(BatchDownloadListResultInfo chapter) {
        int status = chapter.getStatus();
        return status == BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_DONE
                || status == BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_DOWNLOADING;
    }

    /**
     * 需要购买：未购买，且不在连续免费期，整本也不是免费的
     */
    private boolean needsPurchase(BatchDownloadListResultInfo chapter) {
        // When mResult is null the book-wide free flag is not checked, so the chapter's own status
        // and free flag decide.
        return chapter.getStatus() == BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_NOT_BUY
                && chapter.getIsFree() != 1 && (mResult == null || !mResult.isFree());
    }

    private void toggleChapter(BatchDownloadListResultInfo chapter) {
        if (mDownloading || isDownloaded(chapter)) {
            return;
        }
        Integer num = chapter.getChapterNum();
        // Set.remove returns false when the number was absent, so one call both unticks the
        // chapter and shows when a tick is needed instead.
        if (!mSelected.remove(num)) {
            mSelected.add(num);
        }
        mAdapter.notifyDataSetChanged();
        updateSummary();
    }

    /**
     * 全选尚未下载的章节；已全选时全部取消
     */
    private void toggleSelectAll() {
        if (mDownloading) {
            return;
        }
        List<Integer> selectable = new ArrayList<>();
        for (BatchDownloadListResultInfo chapter : mChapters) {
            if (!isDownloaded(chapter)) {
                selectable.add(chapter.getChapterNum());
            }
        }
        // With nothing selectable the else branch runs and leaves the selection empty.
        if (!selectable.isEmpty() && mSelected.containsAll(selectable)) {
            mSelected.clear();
        } else {
            // Clearing first turns a partial selection into exactly the selectable chapters.
            mSelected.clear();
            mSelected.addAll(selectable);
        }
        mAdapter.notifyDataSetChanged();
        updateSummary();
    }

    private List<BatchDownloadListResultInfo> selectedChapters() {
        List<BatchDownloadListResultInfo> chapters = new ArrayList<>();
        for (BatchDownloadListResultInfo chapter : mChapters) {
            // Walking mChapters keeps the result in list order, whatever order the set was filled
            // in.
            if (mSelected.contains(chapter.getChapterNum())) {
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    /**
     * 所选章节中需购买部分的价格：章节价之和，按达到的折扣档位或会员折扣（取较低者）打折，向上取整
     */
    private int computePayment(List<BatchDownloadListResultInfo> chapters) {
        int total = 0;
        int count = 0;
        for (BatchDownloadListResultInfo chapter : chapters) {
            if (needsPurchase(chapter)) {
                // Chapters that are free or already bought add nothing to the total or to the
                // count used for tiers.
                total += chapter.getPrice();
                count++;
            }
        }
        int percent = 100;
        if (mResult != null && mResult.getDiscounts() != null) {
            for (BatchDownloadListResultDiscounts tier : mResult.getDiscounts()) {
                // A tier applies once the number of chapters to buy reaches its num; tiers with a
                // zero or negative discount are ignored, and the lowest percentage wins.
                if (count >= tier.getNum() && tier.getDiscount() > 0) {
                    percent = Math.min(percent, tier.getDiscount());
                }
            }
        }
        if (mResult != null && mResult.isMemberUser() && mResult.getMemberDiscounts() > 0) {
            percent = Math.min(percent, mResult.getMemberDiscounts());
        }
        // Integer ceiling: 10 chapters at 20 each total 200, and a tier of 80 with a member
        // discount of 90 gives 80, so (200*80+99)/100 = 160. A total of 33 at 85 gives 2904/100 =
        // 29, rounding 28.05 up.
        return (total * percent + 99) / 100;
    }

    private void updateSummary() {
        List<BatchDownloadListResultInfo> chapters = selectedChapters();
        mSummaryView.setText(getString(R.string.batch_download_summary, chapters.size(), computePayment(chapters)));
        // Download stays disabled while a run is active or nothing is ticked.
        mDownloadButton.setEnabled(!mDownloading && !chapters.isEmpty());
        // Only the sizes are compared, so the label offers unselect only once the set holds as
        // many chapters as can be ticked.
        boolean allSelected = !mSelected.isEmpty() && mSelected.size() == countSelectable();
        mSelectAllView.setText(allSelected ? getString(R.string.batch_download_unselect_all) : getString(R.string.batch_download_select_all));
    }

    private int countSelectable() {
        int count = 0;
        for (BatchDownloadListResultInfo chapter : mChapters) {
            if (!isDownloaded(chapter)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the comma-separated chapter id list sent to checkBatchPay and freeToLog; for example,
     * ids 11 and 12 become "11,12".
     */
    private static String joinIds(List<BatchDownloadListResultInfo> chapters) {
        StringBuilder ids = new StringBuilder();
        for (BatchDownloadListResultInfo chapter : chapters) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(chapter.getChapterId());
        }
        return ids.toString();
    }

    private void startDownload() {
        // mResult is needed for the member check and for the book info passed to each download.
        if (mDownloading || mResult == null) {
            return;
        }
        final List<BatchDownloadListResultInfo> chapters = selectedChapters();
        if (chapters.isEmpty()) {
            CommonUtils.showToast(getString(R.string.batch_download_none_selected), false);
            return;
        }
        // 批量下载只对会员开放，以服务器返回的会员状态为准
        if (!mResult.isMemberUser()) {
            DialogHelper.showMemberDownloadDialog(this);
            return;
        }
        // The network is checked before tracking, so an offline tap sends no analytics event.
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            CommonUtils.showToast("网络异常，请检查网络！", false);
            return;
        }
        EventTracker.trackEvent("batchdownload_download");
        List<BatchDownloadListResultInfo> toBuy = new ArrayList<>();
        List<BatchDownloadListResultInfo> free = new ArrayList<>();
        // Chapters that need purchase go to toBuy; of the rest, those not marked bought go to
        // free, and bought ones go to neither list.
        for (BatchDownloadListResultInfo chapter : chapters) {
            if (needsPurchase(chapter)) {
                toBuy.add(chapter);
            } else if (chapter.getStatus() != BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_BUY_YET) {
                free.add(chapter);
            }
        }
        // Purchase takes precedence: when anything must be bought, checkPay runs and logFree is
        // not called, and logFree runs only when nothing needs buying. Either path then downloads
        // all selected chapters.
        if (!toBuy.isEmpty()) {
            checkPay(toBuy, chapters);
        } else if (!free.isEmpty()) {
            logFree(free, chapters);
        } else {
            downloadChapters(chapters);
        }
    }

    /**
     * 向服务器核对价格并购买，成功后下载全部所选章节
     */
    private void checkPay(final List<BatchDownloadListResultInfo> toBuy, final List<BatchDownloadListResultInfo> chapters) {
        // The price is computed before onSuccess marks these chapters bought; after that,
        // needsPurchase would exclude them and the amount would drop to 0.
        api().checkBatchPay(mBookId, joinIds(toBuy), computePayment(chapters))
                .compose(RxSchedulers.applySchedulersWithLoading(this, getString(R.string.batch_download_paying)))
                .subscribe(new ApiSubscriber<CheckPayResult>(this) {
                    @Override
                    protected void onSuccess(CheckPayResult result) {
                        for (BatchDownloadListResultInfo chapter : toBuy) {
                            // Marked as bought, these chapters show as purchased and are no longer
                            // counted by needsPurchase if ticked again.
                            chapter.setStatus(BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_BUY_YET);
                        }
                        if (result != null) {
                            showBalance(result.getTadou(), result.getTaquan());
                        }
                        downloadChapters(chapters);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, CheckPayResult result) {
                        super.onError(e, message, code, result);
                        // Only an error whose message mentions the balance opens the recharge
                        // dialog; other failures get only the base ApiSubscriber handling.
                        if (!TextUtils.isEmpty(message) && message.contains("余额")) {
                            DialogHelper.showRechargeDialog(BatchDownloadActivity.this);
                        }
                    }
                });
    }

    /**
     * 免费章节先登记，再下载全部所选章节
     */
    private void logFree(List<BatchDownloadListResultInfo> free, final List<BatchDownloadListResultInfo> chapters) {
        api().freeToLog(mBookId, joinIds(free))
                .compose(RxSchedulers.applySchedulersWithLoading(this, getString(R.string.batch_download_preparing)))
                .subscribe(new ApiSubscriber<Object>(this) {
                    @Override
                    protected void onSuccess(Object result) {
                        // Downloading starts only from onSuccess, after the free chapters are
                        // logged.
                        downloadChapters(chapters);
                    }
                });
    }

    private void downloadChapters(List<BatchDownloadListResultInfo> chapters) {
        mDownloading = true;
        for (BatchDownloadListResultInfo chapter : chapters) {
            // Every chapter in the run shows as downloading up front, which also makes
            // isDownloaded true so none of them can be toggled.
            chapter.setDownloadStatus(BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_DOWNLOADING);
        }
        mAdapter.notifyDataSetChanged();
        // A BookInfo is built from the server's book info when present, and the book id from the
        // intent is set on it either way.
        BookInfo book = mResult.getBookInfo() != null ? new BookInfo(mResult.getBookInfo()) : new BookInfo();
        book.setBookId(mBookId);
        // One helper, book and list are carried through the whole chain; the index and the failure
        // count both start at 0.
        downloadNext(new BuyBookHelper(), book, chapters, 0, 0);
    }

    private void downloadNext(final BuyBookHelper helper, final BookInfo book, final List<BatchDownloadListResultInfo> chapters,
                              final int index, final int failed) {
        // Stops the chain when the activity is closing, so no further chapters are requested.
        if (isFinishing()) {
            return;
        }
        if (index >= chapters.size()) {
            onDownloadFinished(chapters.size(), failed);
            return;
        }
        // Progress is 1-based: the third of 10 chapters shows 3 and 10.
        mDownloadButton.setText(getString(R.string.batch_download_progress, index + 1, chapters.size()));
        final BatchDownloadListResultInfo chapter = chapters.get(index);
        ChapterInfo info = new ChapterInfo();
        info.setChapterId(chapter.getChapterId());
        info.setChapterNum(chapter.getChapterNum());
        info.setChapterName(chapter.getChapterName());
        // Each callback starts the next chapter, so downloads run one after another, never in
        // parallel.
        helper.downloadChapter(this, book, info, result -> {
            boolean ok = result != null;
            // A null result counts as a failure; the chapter's status goes back to none, so it can
            // be ticked again, and its selection entry stays.
            chapter.setDownloadStatus(ok ? BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_DONE
                    : BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_NONE);
            if (ok) {
                // Successful chapters leave the selection, so after the run only the failed ones
                // remain ticked.
                mSelected.remove(chapter.getChapterNum());
            }
            mAdapter.notifyDataSetChanged();
            downloadNext(helper, book, chapters, index + 1, ok ? failed : failed + 1);
            return null;
        });
    }

    private void onDownloadFinished(int total, int failed) {
        // The flag is cleared before updateSummary so the button is enabled again if failed
        // chapters are still selected.
        mDownloading = false;
        mDownloadButton.setText(R.string.batch_download_button);
        updateSummary();
        if (failed == 0) {
            CommonUtils.showToast(getString(R.string.batch_download_done, total), false);
        } else {
            CommonUtils.showToast(getString(R.string.batch_download_failed, failed), false);
        }
        // Posts a plain string rather than an EventMessage, so subscribers must match this exact
        // value.
        EventBus.getDefault().post("event_refresh_mydir");
    }

    private class ChapterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChapters.size();
        }

        @Override
        public BatchDownloadListResultInfo getItem(int position) {
            return mChapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is cached, so the views are looked up again on every call and each
            // recycled row is fully re-bound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_batch_chapter, parent, false);
            }
            BatchDownloadListResultInfo chapter = mChapters.get(position);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.batch_chapter_check);
            TextView nameView = (TextView) convertView.findViewById(R.id.batch_chapter_name);
            TextView stateView = (TextView) convertView.findViewById(R.id.batch_chapter_state);
            nameView.setText(chapter.getChapterName());
            boolean downloaded = isDownloaded(chapter);
            checkBox.setEnabled(!downloaded);
            // Downloaded chapters show as checked and disabled regardless of the selection set.
            checkBox.setChecked(downloaded || mSelected.contains(chapter.getChapterNum()));
            int status = chapter.getStatus();
            // The order matters: the price label comes before the bought check, and a not-bought
            // chapter that is free, by its own flag or the book's, falls through to the free
            // label.
            if (status == BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_DONE) {
                stateView.setText(R.string.batch_download_state_done);
            } else if (status == BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_DOWNLOADING) {
                stateView.setText(R.string.batch_download_state_downloading);
            } else if (needsPurchase(chapter)) {
                stateView.setText(getString(R.string.batch_download_state_price, chapter.getPrice()));
            } else if (status == BatchDownloadListResultInfo.BATCH_DOWNLOAD_ITEM_INFO_BUY_YET) {
                stateView.setText(R.string.batch_download_state_bought);
            } else {
                stateView.setText(R.string.batch_download_state_free);
            }
            return convertView;
        }
    }
}
