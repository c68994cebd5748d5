/*
 * A routed screen that lists a book's member-only chapters, each row with a countdown, and leads
 * the user either into the reader or to a membership purchase. onCreate injects the launch extras,
 * styles the views for the current theme and night mode, then loadDirectory fetches the chapters.
 * An empty result sends the user straight to the reader at the requested chapter, and a non-empty
 * one fills chapters, systemDate and the current chapter and attaches ChapterAdapter. Row taps,
 * the purchase-success EventBus message and the network callback all share currentChapterNum and
 * currentChapterId, which pick the chapter the reader opens. Registration with EventBus happens in
 * initViews and is undone in onDestroy, after a refresh message is posted.
 */
package com.tallatix.android.ui.view.books;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.ThemeColors;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.json.result.DirectoryData;
import com.tallatix.android.model.json.result.DirectoryResultInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.DirectoryService;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.BookEndInfoActivity;
import com.tallatix.android.ui.widget.TDFontFitTextView;
import com.tallatix.android.ui.widget.TDToolbarView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/activity/member_chapter")
public class MemberChapterActivity extends BaseActivity {
    /**
     * Filled by the generated injector; bookId keys the member-chapter request and is passed to
     * every reader or end-page launch from this screen.
     */
    @Autowired
    public String bookId;
    /**
     * chapterNum and chapterId are used for the reader launch when the server returns no member
     * chapters; chapterId is also passed to the end-info page.
     */
    @Autowired
    public int chapterNum;
    @Autowired
    public String chapterId;
    /**
     * Set from the isFromBookReader extra, and stays 0 when that extra is absent.
     */
    @Autowired
    public int fromBookReader = 0;
    private ConstraintLayout backgroundLayout;
    private TDToolbarView toolbar;
    private RelativeLayout chapterLayout;
    private RecyclerView chapterList;
    private TDFontFitTextView openMemberButton;
    private TextView hotCommentView;
    private TextView titleView;
    private TextView toTaskView;
    private ImageView toTaskHotIcon;
    private View noDataFailView;

    private ChapterAdapter chapterAdapter;
    /**
     * Server time from the directory response, passed with each chapter's expiry date to
     * CommonUtils.formatTimeLeft to build a row's countdown text.
     */
    private long systemDate;
    private BookInfo bookInfo;
    /**
     * Chapter the reader opens after a membership purchase succeeds: set to the first listed
     * chapter on load and overwritten on each row tap, so a purchase started from a tapped row
     * opens that row.
     */
    private int currentChapterNum;
    private String currentChapterId;
    /**
     * Assigned only in the success callback, before the adapter is created, so getItemCount does
     * not run against a null list.
     */
    private List<DirectoryResultInfo> chapters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_chapter);
        setSwipeBackEnable(false);
        // Must run before loadDirectory, which sends bookId with the request.
        ARouter.getInstance().inject(this);
        EventTracker.track("VIPqiangXianKan_open");
        initViews();
        loadDirectory();
    }

    /**
     * Fetches the member chapters for bookId behind a loading indicator; it also runs again when
     * the failure view is tapped while the device is online.
     */
    private void loadDirectory() {
        ApiClient.getInstance().create(DirectoryService.class).getMemberChapters(bookId)
                .compose(RxSchedulers.applySchedulersWithLoading(this, "正在获取会员章节信息..."))
                .subscribe(new ApiSubscriber(this) {
                    @Override
                    protected void onSuccess(Object object) {
                        onDirectoryData((DirectoryData) object);
                    }

                    protected void onDirectoryData(DirectoryData navigationData) {
                        if (navigationData != null) {
                            // A missing or empty chapter list leaves nothing to choose, so the
                            // reader opens at the caller's chapterNum and chapterId and this
                            // screen closes.
                            if (navigationData.getChapters() == null || navigationData.getChapters().size() <= 0) {
                                DialogHelper.openBookReader(MemberChapterActivity.this, bookId, chapterNum, chapterId, 0, -1);
                                MemberChapterActivity.this.finish();
                            } else {
                                // Hides the failure view, which an earlier failed attempt may have
                                // left visible, and shows the content views.
                                noDataFailView.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);
                                chapterLayout.setVisibility(View.VISIBLE);
                                openMemberButton.setVisibility(View.VISIBLE);
                                titleView.setVisibility(View.VISIBLE);
                                hotCommentView.setVisibility(View.VISIBLE);
                                toTaskView.setVisibility(View.VISIBLE);
                                toTaskHotIcon.setVisibility(View.VISIBLE);
                                bookInfo = navigationData.getBookInfo();
                                chapters = navigationData.getChapters();
                                // The first chapter is the default post-purchase target until the
                                // user taps a row.
                                currentChapterNum = navigationData.getChapters().get(0).getChapterNum();
                                currentChapterId = navigationData.getChapters().get(0).getChapterId();
                                systemDate = navigationData.getSystemDate();
                                // The adapter is created only once chapters is set, since
                                // getItemCount reads it; attaching it here replaces the null
                                // adapter that initViews set.
                                if (chapterAdapter == null) {
                                    chapterAdapter = new ChapterAdapter();
                                    chapterList.setAdapter(chapterAdapter);
                                }
                            }
                        } else {
                            // A null response counts as a failure and shows the tappable retry
                            // view.
                            noDataFailView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String errorMsg, int code) {
                        super.onError(errorMsg, code);
                        // Focusing the failure view puts key navigation on the retry target.
                        noDataFailView.setVisibility(View.VISIBLE);
                        noDataFailView.setFocusable(true);
                        noDataFailView.requestFocus();
                    }
                });
    }

    private void initViews() {
        // Registers for the purchase-success String event; onDestroy undoes this.
        EventBus.getDefault().register(this);
        backgroundLayout = findViewById(R.id.member_chapter_bg);
        toolbar = findViewById(R.id.toolbar);
        chapterLayout = findViewById(R.id.member_chapter_layout);
        chapterList = findViewById(R.id.member_chapter_list);
        openMemberButton = findViewById(R.id.open_member);
        hotCommentView = findViewById(R.id.to_hot_comment);
        titleView = findViewById(R.id.tv_title);
        noDataFailView = findViewById(R.id.member_dir_layout_nodata_fail);
        toTaskView = findViewById(R.id.member_chapter_to_task);
        toTaskHotIcon = findViewById(R.id.to_task_hot);
        int theme = PreferenceUtils.getSettings().getTheme();
        // Themes 1 to 3 use a drawable background, the others a plain colour
        switch (theme) {
            case 1:
            case 2:
            case 3:
                // Themes 1 to 3 read drawable resource ids from the backgrounds table, and other
                // themes read colour values, so each case needs its matching setter.
                backgroundLayout.setBackgroundResource(ThemeColors.backgrounds[theme][0]);
                break;
            default:
                backgroundLayout.setBackgroundColor(ThemeColors.backgrounds[theme][0]);
                break;
        }
        // Runs after the theme switch, so in night mode row 6 of the table replaces whatever
        // background the theme set.
        if (PreferenceUtils.isNightMode()) {
            backgroundLayout.setBackgroundColor(ThemeColors.backgrounds[6][0]);
        }
        // Theme 4 gets the same dark styling as night mode for every view below; ChapterHolder
        // applies the same test to each row.
        if (theme == 4 || PreferenceUtils.isNightMode()) {
            toolbar.setBackIcon(R.drawable.iv_back_title_night);
            toolbar.setTitleColor(getResources().getColor(R.color.member_chapter_text_night_color));
            titleView.setTextColor(getResources().getColor(R.color.member_chapter_text_night_color));
            chapterList.setBackground(getResources().getDrawable(R.drawable.member_chapters_list_bg_night));
            openMemberButton.setBackground(getResources().getDrawable(R.drawable.book_info_discount_bg_night));
            openMemberButton.setTextColor(getResources().getColor(R.color.member_chapter_open_member_text_night_color));
            toTaskHotIcon.setImageResource(R.drawable.member_chapters_to_task_hot_night);
            toTaskView.setTextColor(getResources().getColor(R.color.member_chapter_to_task_text_night_color));
            Drawable drawable2 = getResources().getDrawable(R.drawable.member_chapters_to_task_right_night);
            // setCompoundDrawables draws a drawable only within its bounds, so these must be set
            // or the arrow has zero size.
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            toTaskView.setCompoundDrawables(null, null, drawable2, null);
            hotCommentView.setTextColor(getResources().getColor(R.color.member_chapter_to_hot_comment_text_night_color));
            Drawable drawable = getResources().getDrawable(R.drawable.member_chapter_right_night);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hotCommentView.setCompoundDrawables(null, null, drawable, null);
        } else {
            toolbar.setBackIcon(R.drawable.iv_back_title);
            toolbar.setTitleColor(getResources().getColor(R.color.comm_toolbar_title_color));
            titleView.setTextColor(getResources().getColor(R.color.member_chapter_title_color));
            chapterList.setBackground(getResources().getDrawable(R.drawable.member_chapters_list_bg));
            openMemberButton.setBackground(getResources().getDrawable(R.drawable.book_info_discount_bg));
            openMemberButton.setTextColor(getResources().getColor(R.color.member_chapter_open_member_text_color));
            toTaskHotIcon.setImageResource(R.drawable.member_chapters_to_task_hot);
            toTaskView.setTextColor(getResources().getColor(R.color.member_chapter_to_task_text_color));
            Drawable drawable2 = getResources().getDrawable(R.drawable.member_chapters_to_task_right);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            toTaskView.setCompoundDrawables(null, null, drawable2, null);
            hotCommentView.setTextColor(getResources().getColor(R.color.member_chapter_to_hot_comment_text_color));
            Drawable drawable = getResources().getDrawable(R.drawable.member_chapter_right);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hotCommentView.setCompoundDrawables(null, null, drawable, null);
        }
        chapterList.setLayoutManager(new LinearLayoutManager(this));

        chapterList.setAdapter(chapterAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(MemberChapterActivity.this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.mylist_layout_lv_divider_day));
        chapterList.addItemDecoration(divider);
        // These four views carry the ids that onClickCombo handles below.
        openMemberButton.setOnClickListener(this);
        hotCommentView.setOnClickListener(this);
        noDataFailView.setOnClickListener(this);
        toTaskView.setOnClickListener(this);
    }

    @Override
    public void onClickCombo(View view) {
        // The base handling runs first, and then the view id picks the action.
        super.onClickCombo(view);
        switch (view.getId()) {
            case R.id.member_chapter_to_task:
                EventTracker.track("VIPqiangXianKan_task");
                ActionDispatcher.handleRouterUrl("/activity/video_task", this);
                break;
            case R.id.open_member:
                EventTracker.track("VIPqiangXianKan_kaiTongVIP");
                openBrowser("/android/buyMemberPage/");
                break;
            case R.id.member_dir_layout_nodata_fail:
                // A retry is attempted only when connected; tapping while offline does nothing.
                if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                    loadDirectory();
                }
                break;
            case R.id.to_hot_comment:
                EventTracker.track("VIPqiangXianKan_shuJiWeiYe");
                // Opens the book's end-info page with the launch ids plus name and cover from the
                // loaded bookInfo, then closes this screen.
                Intent intent = new Intent(MemberChapterActivity.this, BookEndInfoActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("bookName", bookInfo.getBookName());
                intent.putExtra("bookCover", bookInfo.getBookCoverPicUrl());
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onClickBack(View view) {
        // The return event is recorded after the base back handling.
        super.onClickBack(view);
        EventTracker.track("VIPqiangXianKan_return");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the return event for every key press before default key handling runs.
        EventTracker.track("VIPqiangXianKan_return");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh message is posted while this activity is still registered, so its own String
        // subscriber also receives it and ignores it, because only the member-success message
        // matches.
        EventBus.getDefault().post("event_refresh_mydir");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each String posted to the default bus; any String other than the
     * member-success message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        if (TextUtils.equals(message, "event_member_chapters_get_member_success")) {
            if (ApplicationData.instance.getDataManager() != null) {
                // The member status is recorded only when the data manager exists; the reader
                // launch below happens either way.
                ApplicationData.instance.getDataManager().setMemberStatus(1);
            }
            // Opens the first listed chapter, or the last one tapped if the user started the
            // purchase from a row.
            DialogHelper.openBookReader(this, bookId, currentChapterNum, currentChapterId, 0, -1);
            // This screen closes one second after the reader launch, on a timer whose subscription
            // is not kept.
            Observable.timer(1L, TimeUnit.SECONDS).doOnNext((Consumer<Long>) delay -> {
                finish();
            }).subscribe();
        }
    }

    /**
     * Reads the activity's chapters and systemDate directly, with a single row layout and no view
     * types.
     */
    public class ChapterAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((ChapterHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public ChapterHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(MemberChapterActivity.this).inflate(R.layout.member_chapter_adapter, parent, false);
            return new ChapterHolder(layout);
        }

        public void bindHolder(@NonNull ChapterHolder holder, int position) {
            // The click listener captures the position at bind time, so each rebind replaces it
            // with the current position.
            holder.itemLayout.setOnClickListener(v -> onItemClick(position, v));
            holder.titleView.setText(chapters.get(position).getChapterName());
            // The countdown text is computed from systemDate and the chapter's member expiry date,
            // and a fixed two-line suffix is added after it.
            holder.endTimeView.setText(CommonUtils.formatTimeLeft(systemDate, chapters.get(position).getMemberChapterExpireDate()) + "后解锁\n可免费阅读");
        }

        /**
         * Records the tapped chapter before branching, so a purchase made from the dialog later
         * opens this chapter through onEventMainThread.
         */
        private void onItemClick(int position, View view) {
            currentChapterNum = chapters.get(position).getChapterNum();
            currentChapterId = chapters.get(position).getChapterId();
            // A missing application instance or data manager takes the non-member branch; members
            // open the reader at once and close this screen, and others see the membership dialog.
            if (ApplicationData.instance != null && ApplicationData.instance.getDataManager() != null && ApplicationData.instance.getDataManager().isMember()) {
                DialogHelper.openBookReader(MemberChapterActivity.this, bookId, currentChapterNum, currentChapterId, 0, -1);
                finish();
            } else {
                EventTracker.track("VIPqiangXianKan_popup");
                DialogHelper.showMemberChaptersDialog(MemberChapterActivity.this);
            }
        }

        @Override
        public int getItemCount() {
            // Only called once the adapter is attached, which happens after chapters has been
            // assigned.
            return chapters.size();
        }

        public class ChapterHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView endTimeView;
            private ConstraintLayout itemLayout;
            private ImageView iconView;

            public ChapterHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title_content);
                endTimeView = itemView.findViewById(R.id.member_end_time);
                itemLayout = itemView.findViewById(R.id.member_chapters_layout);
                iconView = itemView.findViewById(R.id.member_icon);
                // Icon and text colours are fixed when the holder is created, using the same theme
                // 4 or night-mode test as initViews.
                iconView.setImageResource(PreferenceUtils.getSettings().getTheme() == 4 || PreferenceUtils.isNightMode() ? R.drawable.dir_member_chapter_night : R.drawable.dir_member_chapter);
                titleView.setTextColor(PreferenceUtils.getSettings().getTheme() == 4 || PreferenceUtils.isNightMode() ? getResources().getColor(R.color.member_chapter_text_night_color) : getResources().getColor(R.color.member_chapter_title_color));
                endTimeView.setTextColor(PreferenceUtils.getSettings().getTheme() == 4 || PreferenceUtils.isNightMode() ? getResources().getColor(R.color.member_chapter_text_night_color) : getResources().getColor(R.color.member_chapter_open_member_text_color));
            }
        }
    }
}
