/*
 * End-of-book screen opened from the reader. It reads the book and chapter from the intent extras,
 * shows a loading status, loads an end-page ad and hosts a one-page ViewPager whose fragment loads
 * similar books. bindData fills the header from a BookEndPageData: a serial or finished title, the
 * remaining vote count, an operation banner, a horizontal comment strip and the author's other
 * books. A ScrollableLayout fades the toolbar in as it scrolls and is pointed at the current pager
 * fragment as its scrollable child. Voting, fast comments, reviews and sharing open dialogs or
 * other screens, and pressing back also asks the reader, through BookActivity's static instance,
 * to exit the book.
 */
package com.tallatix.android.ui.view.booklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ColorUtil;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.common.util.StatusBarUtils;
import com.tallatix.android.component.ad.sdk.view.TDBookEndAdvertView;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.component.share.ShareUtils;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.json.BookEndPageData;
import com.tallatix.android.model.json.CommentInfo;
import com.tallatix.android.ui.theme.dialog.FastCommentDialog;
import com.tallatix.android.ui.theme.dialog.VoteDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.adapter.AuthorBooksAdapter;
import com.tallatix.android.ui.view.booklist.adapter.SingleBookAdapter;
import com.tallatix.android.ui.view.booklist.fragment.BookEndFragment;
import com.tallatix.android.ui.view.booklist.fragment.BookEndTab;
import com.tallatix.android.ui.view.books.AddCommentActivity;
import com.tallatix.android.ui.view.books.adapter.CommentAdapter;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.widget.AutoScrollTextView;
import com.tallatix.android.ui.widget.ScrollableLayout;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TDToolbarView;
import com.tallatix.android.ui.widget.TransparentImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 章节底部信息流
 */

public class BookEndInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_CHAPTER_ID = "chapterId";
    public static final String EXTRA_BOOK_NAME = "bookName";
    public static final String EXTRA_BOOK_COVER = "bookCover";
    /**
     * Holds the same key string as EXTRA_BOOK_ID, so both constants name one extra.
     */
    public static final String EXTRA_BOOK_KEY = "bookId";
    public static final String EXTRA_INDEX = "index";

    private TDStatusView statusView;
    private ViewPager viewPager;
    private BookEndFragment similarBookFragment, secondaryFragment;
    private LinearLayout topLayout;
    private RecyclerView commentRecyclerView;
    private ScrollableLayout scrollableLayout;
    private List<BookEndTab> fragments;
    private RecyclerView bookInfoRecyclerView;
    private SingleBookAdapter singleBookAdapter;
    private AuthorBooksAdapter authorBooksAdapter;
    private View authorOtherBooksLayout;
    private ViewGroup adContainer;

    /**
     * Screen states for setStatus, which maps them to the TDStatusView codes 48 for loading and 32
     * for empty.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_LOADING = 2;

    private TextView headerTipView;
    private TextView writeButton;
    private TransparentImageView shareButton;
    private RelativeLayout commentLayout;
    private TextView headerCommentView;
    private AutoScrollTextView operationText;
    private TextView commentCountView;
    private TextView voteNumView;
    //运营位置
    private LinearLayout operationLayout;

    String bookId;
    private String chapterId;
    private String bookCover;
    private String bookName;
    private TDToolbarView toolbar;
    private BookEndPageData pageData;
    public boolean pageShown = false;
    /**
     * Last remaining vote count shown, kept so a vote just cast can be subtracted from it.
     */
    private int voteNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.chapter_end_layout);
        EventTracker.trackEvent("EndPage_show");
        pageShown = true;
        initViews();
        // Starts in the loading state; the status view stays until setStatus is called again.
        setStatus(STATE_LOADING);
        loadAdvert();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a plain String event each time the screen resumes, for subscribers that take
        // String events.
        EventBus.getDefault().post("event_share_closspd");
    }

    private void initViews() {
        // Any of these extras may be absent and left null; they are handed on to the fragment, the
        // dialogs and the comment screen unchanged.
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        chapterId = getIntent().getStringExtra(EXTRA_CHAPTER_ID);
        bookCover = getIntent().getStringExtra(EXTRA_BOOK_COVER);
        bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        toolbar = findViewById(R.id.toolbar);
        headerTipView = (TextView) findViewById(R.id.bookend_header_tip);
        writeButton = (TextView) findViewById(R.id.bookend_write);
        // Taps on the write and operation views are handled by id in onClickCombo; share, vote and
        // fast comment are handled in onClickNoCombo.
        writeButton.setOnClickListener(this);
        operationLayout = (LinearLayout) findViewById(R.id.bookend_operation_layout);
        operationText = (AutoScrollTextView) findViewById(R.id.bookend_operation);
        operationText.setOnClickListener(this);
        shareButton = (TransparentImageView) findViewById(R.id.bookend_header_share);
        shareButton.setOnClickListener(this);

        commentLayout = (RelativeLayout) findViewById(R.id.bookend_comment);
        headerCommentView = (TextView) findViewById(R.id.bookend_header_comment);
        commentRecyclerView = (RecyclerView) findViewById(R.id.bookend_comment_lv);
        commentCountView = (TextView) findViewById(R.id.bookend_header_comment_count);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Comments scroll horizontally and are spaced by CommentItemDecoration.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        commentRecyclerView.setLayoutManager(linearLayoutManager);
        commentRecyclerView.addItemDecoration(new CommentItemDecoration(this));
        scrollableLayout = (ScrollableLayout) findViewById(R.id.chapter_end_sl_root);
        statusView = (TDStatusView) findViewById(R.id.chapter_end_status);

        statusView.setOnStatusClickListener(new TDStatusView.OnStatusClickListener() {
            @Override
            public void onStatusClick(int status, boolean isDelayed) {
                // Retries only from the code that setStatus uses for STATE_EMPTY: shows loading
                // again, reloads the similar-books fragment and rebuilds the ad.
                if (status == 32) {
                    setStatus(STATE_LOADING);
                    similarBookFragment.loadData(false);
                    loadAdvert();
                }
            }
        });

        authorOtherBooksLayout = findViewById(R.id.bookend_author_other_books_ll);
        bookInfoRecyclerView = (RecyclerView) findViewById(R.id.bookend_header_bookinfo_lv);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        bookInfoRecyclerView.setLayoutManager(linearLayoutManager1);
        viewPager = findViewById(R.id.chapter_end_vp);
        fragments = new ArrayList<>();
        // Only the similar-books fragment is paged, at index 0; the pager adapter and
        // onPageSelected both index into this list.
        similarBookFragment = BookEndFragment.newInstance(bookId, 0, chapterId);
        fragments.add(similarBookFragment);
        BookEndPagerAdapter mBookEndPagerAdapter = new BookEndPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mBookEndPagerAdapter);
        viewPager.setCurrentItem(0);
        // Page 0's fragment becomes the ScrollableLayout's first scroll target.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragments.get(0));
        adContainer = (ViewGroup) findViewById(R.id.layout_ad_root);
        voteNumView = (TextView) findViewById(R.id.bookend_vote_num);
        voteNumView.setOnClickListener(this);
        findViewById(R.id.bookend_fast_comment).setOnClickListener(this);
        topLayout = (LinearLayout) findViewById(R.id.bookend_info_top);
        // Top padding equals the status bar height plus the toolbar height, so header content
        // starts below both.
        int titleBarPadding = StatusBarUtils.getStatusBarHeight((Context) this) + getResources().getDimensionPixelSize(R.dimen
                .comm_toolbar_height);
        topLayout.setPadding(0, titleBarPadding, 0, 0);
        setupScrollListener();
    }

    public void setupScrollListener() {
        scrollableLayout.setOnScrollListener((scrollY, maxY) -> onScrollChanged(scrollY, maxY));
    }

    private void onScrollChanged(int scrollY, int maxY) {
        // The toolbar background fades in over 150 dp of scroll: at density 2 the limit is 300 px,
        // so scrollY 150 gives alpha 0.5, and the title shows only once scrollY passes 300.
        float scrollLimit = DensityUtil.dp2px(150.0f);
        float scrollDistance = scrollY;
        int toolbarColor = ColorUtil.applyAlpha(ContextCompat.getColor(this,
                R.color.comm_white), scrollDistance / scrollLimit);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleVisibility(scrollDistance > scrollLimit ? View.VISIBLE : View.GONE);
    }

    public void setStatus(int status) {
        // Visibility is set first, so STATE_HIDDEN then hides the view, and an unknown value
        // leaves it showing its previous status.
        statusView.setVisibility(View.VISIBLE);
        switch (status) {
            case STATE_LOADING:
                statusView.setStatus(48);
                break;
            case STATE_EMPTY:
                statusView.setStatus(32);
                break;
            case STATE_HIDDEN:
                statusView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickCombo(View view) {
        super.onClickCombo(view);
        switch (view.getId()) {
            case R.id.bookend_operation:
                // Opens the banner's URL only when it has one; the banner is made visible only
                // when bindData saw a non-null getMs().
                if (pageData.getMs().getMsUrl() != null) {
                    EventTracker.trackEvent("EndPage_operation");
                    UrlRouter.routeUrl(pageData.getMs().getMsUrl(), this);
                }
                break;
            case R.id.bookend_write:
                EventTracker.trackEvent("EndPage_writebookreview");
                Intent intent = new Intent(this, AddCommentActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }

    private void loadAdvert() {
        try {
            // Clears any earlier ad before adding a new view, so a retry does not stack ads; the
            // ad view's callback toggles the container through setAdVisible, and any exception is
            // swallowed so the page still works without an ad.
            adContainer.removeAllViews();
            adContainer.addView(new TDBookEndAdvertView(this, isHide -> setAdVisible(isHide)));
        } catch (Exception e) {
            //do nothing
        }
    }

    private void setAdVisible(boolean isHide) {
        adContainer.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    public void bindData(BookEndPageData data) {
        // Stored even when null; later operation-banner taps read it.
        pageData = data;
        if (data != null) {
            // Serial books get the in-progress title and tip, finished books the completed ones.
            if (data.isSerial()) {
                toolbar.setTitleText("未完待续");
                headerTipView.setText("作者奋力码字中，做点什么支持一下...");
            } else {
                toolbar.setTitleText("已完结");
                headerTipView.setText("恭喜您，又看完一本书");
            }

            // Also sets voteNum, the base for later vote changes.
            showVoteNum(data.getUserVoteNum());

            if (data.getMs() != null) {
                operationLayout.setVisibility(View.VISIBLE);
                operationText.setText(data.getMs().getMsTitle());
                operationText.init(getWindowManager());
                operationText.startScroll();
            }
            if (data.getCommentInfo() != null) {
                if (!TextUtils.isEmpty(data.getCommentInfo().getCommentCount())) {
                    commentCountView.setText(data.getCommentInfo().getCommentCount());
                }
                // The comment strip is made visible only when there are at least two comments;
                // with fewer, this method leaves its visibility as it was.
                if (data.getCommentInfo().getCommentList() != null && data.getCommentInfo().getCommentList().size() >=
                        2) {
                    commentLayout.setVisibility(View.VISIBLE);
                    headerCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.reportEvent("shuJiWeiYe_bookreview");
                            EventTracker.trackEvent("EndPage_bookreview");
                            openBrowser(data.getCommentInfo().getCommentUrl());
                        }
                    });
                    CommentAdapter commentAdapter = new CommentAdapter(this);
                    commentRecyclerView.setAdapter(commentAdapter);
                    commentAdapter.setComments(data.getCommentInfo().getCommentList(), bookId);
                    commentAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // A position equal to the comment count is the entry past the last
                            // comment (the adapter is told setHasMore(true)) and opens the review
                            // list URL; with 3 comments, positions 0 to 2 open each comment's
                            // detail URL and 3 opens the list.
                            if (position == data.getCommentInfo().getCommentList().size()) {
                                EventTracker.trackEvent("EndPage_bookreview");
                                EventTracker.reportEvent("shuJiWeiYe_bookreview");
                                openBrowser(data.getCommentInfo().getCommentUrl());
                            } else {
                                EventTracker.trackEvent("EndPage_bookreviewdetail");
                                EventTracker.reportEvent("shuJiWeiYe_bookreviewDetail");
                                openBrowser(((CommentInfo) data.getCommentInfo().getCommentList().get(position))
                                        .getDetailUrl());
                            }

                        }
                    });
                    commentAdapter.setHasMore(true);
                }
            }
            if (data.getAuthorOtherBooks() != null && data.getAuthorOtherBooks().size() > 0) {
                authorOtherBooksLayout.setVisibility(View.VISIBLE);
                // One book uses SingleBookAdapter, two or more use AuthorBooksAdapter; each is
                // created and attached the first time it is needed and only given new books on
                // later binds.
                if (data.getAuthorOtherBooks().size() == 1) {
                    if (singleBookAdapter == null) {
                        singleBookAdapter = new SingleBookAdapter(this, 1);
                        bookInfoRecyclerView.setAdapter(singleBookAdapter);
                    }
                    singleBookAdapter.setBooks(data.getAuthorOtherBooks());
                } else {
                    if (authorBooksAdapter == null) {
                        authorBooksAdapter = new AuthorBooksAdapter(this);
                        bookInfoRecyclerView.setAdapter(authorBooksAdapter);
                    }
                    authorBooksAdapter.setBooks(data.getAuthorOtherBooks());
                }
            } else {
                // Hidden when the list is null or empty.
                authorOtherBooksLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickNoCombo(View view) {
        super.onClickNoCombo(view);
        switch (view.getId()) {
            case R.id.bookend_vote_num:
                onVoteClick();

                break;
            case R.id.bookend_header_share:
                EventTracker.trackEvent("EndPage_share");
                try {
                    // Share data comes from the open reader's current book, not from this screen's
                    // extras; if the reader instance or its book info is missing, the exception is
                    // caught and nothing is shared, and a missing chapter gives an empty chapter
                    // id.
                    BookInfo bookInfo = BookActivity.getInstance().getReaderPageManager().getBookInfo();
                    ShareUtils.INSTANCE.doShareBook(this, 3, bookInfo.getBookId(), bookInfo.getBookName(), bookInfo.getBookCoverPicUrl(), bookInfo.getChapterInfo() != null ? bookInfo.getChapterInfo().getChapterId() : "");
                } catch (Exception e) {
                }
                break;
            case R.id.bookend_fast_comment:
                new FastCommentDialog(this, bookId, chapterId).show();
                break;
            default:
                break;
        }
    }

    public void onVoteClick() {
        // Without a network the dialog is not opened and a toast is shown instead.
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            CommonUtils.showToast("网络异常，请检查网络", false);
            return;
        }
        EventTracker.trackEvent("yinPiao_reader_shuJiWeiYe");
        VoteDialog voteDialog = new VoteDialog(this, bookId, chapterId, bookName, bookCover, true);
        voteDialog.setVoteListener(new VoteDialog.VoteListener() {
            @Override
            public void onUserVoteChanged(int voteChanged) {
                // Subtracts the votes just cast from the last count shown, floored at 0: 5 left
                // and 2 cast shows 3.
                showVoteNum(Math.max((voteNum - voteChanged), 0));
            }

            @Override
            public void onVoteCountUpdated(int leftVoteCount, int useVoteCount) {
                // A remaining count reported by the dialog replaces the local one, also floored at
                // 0.
                showVoteNum(Math.max(leftVoteCount, 0));
            }
        });
        voteDialog.show();
    }

    //更新投票数
    private void showVoteNum(int leftVoteCount) {
        voteNum = leftVoteCount;
        // The text is 投银票/剩余, then the count, then 张. The 0.8 size span starts at index 4, so it
        // covers 剩余, the digits and 张. The color span starts at index 6, where the digits begin,
        // and runs for as many characters as the number has: a count of 12 colors indexes 6 and 7.
        String voteNumText = "投银票/剩余" + leftVoteCount + "张";
        SpannableString spannableString = new SpannableString(voteNumText);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), 4, voteNumText.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat
                .getColor(this, R.color.comm_warning_color)), 6, 6 + String.valueOf(leftVoteCount).length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        voteNumView.setText(spannableString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Points the ScrollableLayout at the selected page's fragment; pages 0 and 1 are tracked
        // as the similar-book and book-list tabs.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragments.get(i));
        if (i == 0) {
            EventTracker.trackEvent("EndPage_similarbook_tab");
        } else if (i == 1) {
            EventTracker.trackEvent("EndPage_booklist_tab");
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        // After the normal back handling and tracking, asks a still-live reader instance to exit
        // its book.
        super.onBackPressed();
        EventTracker.trackEvent("EndPage_back");
        if (BookActivity.getInstance() != null) {
            BookActivity.getInstance().exitBook();
        }
    }

    /**
     * Inner class, so it reads the activity's fragments list directly.
     */
    public class BookEndPagerAdapter extends FragmentPagerAdapter {
        public BookEndPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // An index out of range returns null instead of throwing, and getCount is 0 while
            // fragments is not yet built.
            return getCount() > i ? (Fragment) fragments.get(i) : null;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
