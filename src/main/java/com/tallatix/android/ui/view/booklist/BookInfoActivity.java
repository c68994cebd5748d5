/*
 * Shows the detail page for one book: cover, author, price, category, intro, latest chapter, a
 * scrolling notice and a preview of reader comments, with a tab pager, ad slots and buttons to
 * read, shelve, download or comment. onCreate resolves bookId and dadian from the intent, looks up
 * every view in bindViews, and puts the page into the loading state. bindBookInfo then takes
 * fetched BookInfoData and fills the views, or switches to a reduced cover layout where similar
 * books and a notify-editor button replace the normal sections. Taps are dispatched by view id in
 * onClickNoCombo, and further comment pages are appended through loadComments. Pull-to-refresh,
 * the retry button, VIP preference changes and a bus refresh event each reload the current tab
 * fragment or the book state, while the scroll listener ties the toolbar title and divider to the
 * header's scroll offset.
 */
package com.tallatix.android.ui.view.booklist;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.ormlite.cache.PreDeleteBookDao;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.common.database.ormlite.table.ReadingHistoryModel;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.Constants;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.component.ad.sdk.view.TDBookInfoAdvertView;
import com.tallatix.android.component.ad.sdk.view.TDBookInfoExtraAdvertView;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.component.share.ShareModel;
import com.tallatix.android.component.share.ShareUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.json.BookInfoCommentData;
import com.tallatix.android.model.json.BookInfoData;
import com.tallatix.android.model.json.CommentInfo;
import com.tallatix.android.model.json.result.BookEndPageBooksInfo;
import com.tallatix.android.model.json.result.BookInfoDetail;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BookInfoApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.adapter.SimilarBookAdapter;
import com.tallatix.android.ui.view.booklist.fragment.BookEndTab;
import com.tallatix.android.ui.view.booklist.fragment.BookInfoTabFragment;
import com.tallatix.android.ui.view.books.AddCommentActivity;
import com.tallatix.android.ui.view.books.BatchDownloadActivity;
import com.tallatix.android.ui.view.books.MyDirMarkActivity;
import com.tallatix.android.ui.view.books.adapter.BookCommentAdapter;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.helper.DirectoryLoader;
import com.tallatix.android.ui.widget.AutoScrollTextView;
import com.tallatix.android.ui.widget.NotScrollListView;
import com.tallatix.android.ui.widget.ScrollableLayout;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TaduTabStrip;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.RefreshLayoutListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 作品详情页
 */
@Route(path = "/activity/book_details")
public class BookInfoActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener, RefreshLayoutListener {

    public static final String KEY_INDEX = "index";
    /**
     * Intent extra name for the book id; the similar-book click builds its intent with the same
     * literal.
     */
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_DADIAN = "dadian";
    public static final int INDEX_FIRST = 1;
    public static final int INDEX_SECOND = 2;
    public static final int INDEX_THIRD = 3;
    /**
     * Modes accepted by setStatusState, each mapped there to a code for the status widget; the
     * retry click in bindViews reacts only to the ERROR code.
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_EMPTY = 3;
    public static final int STATUS_NO_NETWORK = 4;
    /**
     * Filled from the extra of the same name by the ARouter injection in onCreate; if it is still
     * empty, onCreate reads KEY_BOOK_ID directly. Both reads give null when the extra is missing.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public String bookId; // 作品id

    /**
     * Injected from the int extra "from"; when that extra is missing the current value, 0 unless
     * set earlier, is kept.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public int from; // 入口来源

    @com.alibaba.android.arouter.facade.annotation.Autowired
    public int module;

    /**
     * Injected string extra that starts as an empty string; it is passed to the tab fragments and
     * getBookInfo, and onCreate also tracks it as an event name.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public String dadian = "";
    private RelativeLayout outOfDateView;
    private Button onlineNoticeButton; // 通知小编
    private TextView statusView; // 状态文字
    private TextView newChapterView; // 最新章节
    private ImageView chapterVipView; // VIP标志
    private TextView chapterNumView; // 章节数
    private TextView allCommentView; // 全部评论
    private LinearLayout headerLayout;// 头部
    private ImageView coverView; // 封面
    private ImageView specialFreeView; // 特别免费
    private TextView nameView;
    private TextView authorView;
    private LinearLayout infoLayout; // 固定信息
    private TextView wordsView; // 字数
    private TextView priceView; // 价格
    private LinearLayout categoryLayout; // 分类
    private TextView firstCategoryView;
    private TextView secondCategoryView;
    private View noDiscountView; // 不打折
    private ConstraintLayout openMemberLayout; // 开通会员
    private TextView openMemberText;
    private TextView alreadyMemberView;
    private TextView popularityView; // 人气
    private TextView voteView; // 推荐
    private LinearLayout readingView; // 离线作品的相似书籍
    private NotScrollListView readingListView;
    /**
     * Created on the first cover-mode bind and reused afterwards; only its data is replaced.
     */
    private SimilarBookAdapter similarAdapter;
    private TextView commentCountView; // 评论人数（离线作品）
    private LinearLayout aboutView; // 作品简介
    private RelativeLayout detailLayout;
    private TextView detailTextView;
    private ImageView detailExpandView;
    private View dividerDetail;
    private LinearLayout dirLayout;

    /**
     * Set by loadDetailData after the detail is saved; while true, subscribeDetail returns at
     * once, so the save happens at most once per activity.
     */
    private boolean detailLoaded = false;
    private View adView; // 广告view
    private ImageView adImageView; // 广告图片
    private TextView adTipView; // 广告提示
    private LinearLayout newChapterLayout; // 最新章节
    private TextView commentCountTextView; // 评论
    private LinearLayout commentLayout; // 评论部分
    private LinearLayout noCommentLayout; // 无评论部分
    private Button writeCommentButton; // 写评论
    private LinearLayout bottomButtonGroup;// 底部按钮组
    private ConstraintLayout downloadLayout;// 下载
    private LinearLayout readLayout;// 阅读
    private TextView addBookstoreView;// 加入书架
    private ViewPager viewPager;// viewpager
    /**
     * Backs the pager adapter, so the page count is exactly this list's size; bindViews adds only
     * the detail fragment.
     */
    private List<BookEndTab> fragmentList;// viewpager列表
    private BookInfoTabFragment detailFragment;
    private BookInfoTabFragment commentFragment;
    private TDStatusView statusViewWidget;// 加载状态
    private LinearLayout noticeLayout; // 公告布局
    private AutoScrollTextView noticeTextView; // 公告
    private View noticeDivider; // 公告下方间隔线
    private LinearLayout commentMoreLayout; // 查看更多评论
    private TextView commentMoreView; // 查看更多评论
    private TextView commentAllView; // 查看全部评论
    private View commentDividerView; //查看全部评论间隔线
    /**
     * Index of the last requested extra comment page. Each tap on "more" raises it by one, and it
     * is reset to 0 on error, when the server reports no further page, and in resetCommentPage.
     */
    private int commentPage = 0; //评论页数
    private NotScrollListView commentListView; // 评论列表
    private BookCommentAdapter commentAdapter;

    private View backView;

    private TextView titleView;
    private View shareView;
    private View gameView;
    private View toolbarDivider;
    private View adLayoutNew;

    /**
     * Measured lazily on the first scroll callback; 0 means "not measured yet", so a view that
     * really measures 0 is measured again on every scroll.
     */
    private float headerOffsetTop;
    private float headerOffsetBottom;
    /**
     * Sum of the two header offsets; the toolbar title's translation is this value plus the
     * negated scroll offset, floored at 0.
     */
    private float titleTranslation; // 标题位移距离

    private TDRefreshLayout refreshLayout;
    private ScrollableLayout scrollableLayout;
    private TaduTabStrip tabStrip;
    private View slidingTabDetail;

    /**
     * Mode used by the last bindBookInfo call; STATUS_SUCCESS also reads it to decide whether the
     * bottom buttons appear.
     */
    private boolean isCoverMode = false;
    /**
     * Set once notifyEditor succeeds, so later taps on the notify button only show a toast instead
     * of sending again.
     */
    private boolean onlineNoticeSent = false;
    /**
     * Copied from the latest BookInfoData; it gates batch download and, for book type 2, the free
     * price label.
     */
    private boolean isMember = false;
    private boolean isMemberBook = false;
    /**
     * When true, a tap on the newest chapter first checks the data manager's VIP flag before
     * opening the reader.
     */
    private boolean isFreeMemberPart = false;
    private Handler handler = null;

    /**
     * Both stay null until bindBookInfo gets non-null info, which is why most click cases check
     * bookInfoDetail first.
     */
    private BookInfoDetail bookInfoDetail;
    private BookInfoData bookInfoData;
    /**
     * Collapsed four-line intro built by setIntroText; null when the intro fits in four lines or
     * measuring failed.
     */
    private String shortIntro; //短简介
    /**
     * Paging value taken from BookInfoData and sent with every comment page request.
     */
    private int nextPageNo; // 下一页
    private ReadingHistoryDao readingHistoryDao;
    private ViewGroup adRootLayout;
    private ViewGroup adExtraRootLayout;
    /**
     * Kept so the scroll listener can ask the ad to report an impression; replaced on every
     * addAdViews call.
     */
    private TDBookInfoAdvertView bookInfoAdvertView;
    /**
     * Filled by loadChapterId from the reading history, else from the shelf copy of the book, else
     * an empty string.
     */
    private String chapterId;

    /**
     * Comments currently listed; item clicks index into it, so appended pages are added here as
     * well as to the adapter.
     */
    private List<CommentInfo> commentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before anything reads bookId or dadian; bindViews passes both to the
        // tab fragments, so this block has to run before it.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_book_info);
        // Paired with the unregister in onDestroy; without it onEventMainThread never receives the
        // refresh message.
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            // Second read of the same extras for fields injection left empty; a missing extra
            // leaves the field null.
            if (TextUtils.isEmpty(bookId))
                bookId = getIntent().getStringExtra(BookInfoActivity.KEY_BOOK_ID);
            if (TextUtils.isEmpty(dadian))
                dadian = getIntent().getStringExtra(KEY_DADIAN);
        }
        // Listens to the VIP preference file so a membership change triggers refresh; removed
        // again in onDestroy.
        SP.INSTANCE.getPreferences("user_vip_state").registerOnSharedPreferenceChangeListener(this);

        // Tracks an event name formatted with the book id, then dadian itself as an event name.
        EventTracker.track("bookdetail_%s", bookId);
        EventTracker.track(dadian);
        // bindViews must precede setStatusState and addAdViews, which use the status widget,
        // bottom buttons and ad roots it looks up.
        bindViews();
        setStatusState(BookInfoActivity.STATUS_LOADING);
        addAdViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on the default bus; this activity's own String subscriber also receives it but
        // ignores anything other than the refresh message.
        EventBus.getDefault().post("event_share_closspd");
        // Re-checked on every resume so the shelf button follows shelf changes made on other
        // screens; isInBookshelf returns only 1 or -1.
        if (isInBookshelf(bookId) == 1) { //已经在书架的情况
            addBookstoreView.setText("已在书架");
            addBookstoreView.setTextColor(ContextCompat.getColor(this, R.color.comm_button_style1_disable));
        } else {
            addBookstoreView.setText("加入书架");
            addBookstoreView.setTextColor(ContextCompat.getColor(this, R.color.book_info_text_color));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending callbacks before the activity goes away, then clears the field.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        SP.INSTANCE.getPreferences("user_vip_state").unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted on the default bus; only the refresh message reloads the book
     * state.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if (TextUtils.equals(msg, "event_refresh_book_info_data")) {
            reloadBookInfo();
        }
    }

    /**
     * Rebuilds both ad containers. They are cleared first so repeated calls from onCreate, retry
     * and pull-to-refresh do not stack views, and any exception is swallowed so an ad failure
     * leaves the rest of the page working.
     */
    private void addAdViews() {
        try {
            adRootLayout.removeAllViews();
            bookInfoAdvertView = new TDBookInfoAdvertView((this), visible -> setAdVisible(visible));
            adRootLayout.addView(bookInfoAdvertView);
            adExtraRootLayout.removeAllViews();
            adExtraRootLayout.addView(new TDBookInfoExtraAdvertView(this, visible -> setExtraAdVisible(visible)));
        } catch (Exception ignored) {
        }
    }

    private void setAdVisible(boolean visible) {
        adRootLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setExtraAdVisible(boolean visible) {
        adExtraRootLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Fetches fresh book info and copies only the binding and level flags into the bound
     * bookInfoData, re-reading nextPageNo from that bound object; a response arriving before
     * anything is bound is dropped.
     */
    private void reloadBookInfo() {
        ApiClient.getInstance().create(BookInfoApi.class).getBookInfo(bookId, 0, 1, dadian)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(this) {
                    @Override
                    protected void onSuccess(Object result) {
                        BookInfoData info = (BookInfoData) result;
                        updateBookState(info);
                    }

                    protected void updateBookState(BookInfoData info) {
                        if (info == null || bookInfoData == null)
                            return;
                        nextPageNo = bookInfoData.getNextPageNO();
                        bookInfoData.setBinding(info.isBinding());
                        bookInfoData.setLevel(info.isLevel());
                    }
                });
    }

    /**
     * Requests comment page pageNo together with nextPageNo; on the main thread the result is
     * appended to the preview list or the error is reported.
     */
    private void loadComments(int pageNo) {
        ApiClient.getInstance().create(BookInfoApi.class).getComments(bookId,
                pageNo,
                nextPageNo).compose(RxSchedulers.applySchedulers())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(this) {
                    @Override
                    public void onError(Throwable e, String message, int code, Object object) {
                        showCommentError(e, message, code, (BookInfoCommentData) object);
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        BookInfoCommentData data = (BookInfoCommentData) result;
                        appendComments(data);
                    }

                    // The base subscriber handles the error first, then paging resets so the next
                    // "more" tap asks for page 1 again. A toast appears only while the network is
                    // up, showing the server message or the generic reload text when that message
                    // is empty.
                    protected void showCommentError(Throwable e, String message, int code, BookInfoCommentData object) {
                        super.onError(e, message, code, object);
                        commentPage = 0;
                        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                            if (!TextUtils.isEmpty(message))
                                CommonUtils.showToast(message, false);
                            else
                                CommonUtils.showToast(getString(R.string.error_reload), false);
                        }
                    }

                    protected void appendComments(BookInfoCommentData data) {
                        // An empty or missing page changes nothing: neither the footer buttons nor
                        // commentPage.
                        if (data.getCommentList() == null || data.getCommentList().size() <= 0)
                            return;
                        // Keeps commentList in step with the rows handed to the adapter, since
                        // item clicks look up comments by position in commentList.
                        commentList.addAll(data.getCommentList());
                        commentAdapter.addComments(data.getCommentList(), data.isHasNext());
                        // While hasNext is true the "more" button stays. The last page swaps it
                        // for the divider and view-all button and resets commentPage to 0.
                        if (data.isHasNext()){
                            commentMoreView.setVisibility(View.VISIBLE);
                            commentAllView.setVisibility(View.GONE);
                            commentDividerView.setVisibility(View.GONE);
                        } else {
                            commentPage = 0;
                            commentDividerView.setVisibility(View.VISIBLE);
                            commentMoreView.setVisibility(View.GONE);
                            commentAllView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Guarded by detailLoaded. The save is wrapped in an Observable passed to the base class's
     * addDisposable, and the work itself is in loadDetailData.
     */
    private void subscribeDetail() {
        if (detailLoaded)
            return;
        addDisposable(Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                    loadDetailData(emitter);
                }
        ));
    }

    /**
     * Stores the current bookInfoDetail in the reading-history cache and marks it saved; nothing
     * is emitted on the emitter.
     */
    private void loadDetailData(ObservableEmitter emitter) throws Exception {
        readingHistoryDao.saveBookDetail(bookInfoDetail);
        detailLoaded = true;
    }


    /**
     * Fills the header, info, notice and comment views from fetched data. The cover-mode flag is
     * stored before the null checks, so a null info still updates it but touches no view. The
     * member flags, nextPageNo and bookInfoData are stored even when the book detail inside is
     * null.
     */
    public void bindBookInfo(BookInfoData info, boolean isCoverMode) {
        this.isCoverMode = isCoverMode;
        if (info == null)
            return;
        isMember = info.isMember();
        isMemberBook = info.isMemberBook();
        isFreeMemberPart = info.isFreeMemberPart();
        nextPageNo = info.getNextPageNO();
        bookInfoDetail = info.getBookInfo();
        bookInfoData = info;
        if (bookInfoDetail == null)
            return;
        // The reading-history save happens only outside cover mode.
        if (!isCoverMode)
            subscribeDetail();
        Glide.with(this)
                .load(bookInfoDetail.getCoverImage())
                .placeholder(R.drawable.default_book_cover)
                .into(coverView);
        // In cover mode the cover and the author label ignore taps, so neither the reader nor the
        // author page opens from them.
        coverView.setEnabled(!isCoverMode);
        if (isMemberBook)
            specialFreeView.setImageResource(R.drawable.book_info_member_free);

        // Strips every whitespace character for the header name, including the space a newline was
        // first turned into; for example "A\nB C" becomes "ABC", while the toolbar title below
        // keeps the original text.
        String title = bookInfoDetail.getTitle().replace('\n', ' ').replaceAll("\\s*", ""); //去除空格，回车，tab
        nameView.setText(title); //显示在书封面上的书名
        titleView.setText(bookInfoDetail.getTitle());
        authorView.setText(bookInfoDetail.getAuthors());
        authorView.setTextColor(isCoverMode ? getResources().getColor(R.color.comm_text_tip_color) : getResources().getColor(R.color.book_info_author_color));
        authorView.setEnabled(!isCoverMode);

        // The blocks below are exact opposites. The normal sections show only outside cover mode,
        // while the out-of-date view, notify button, comment count and similar-book list show only
        // in it.
        categoryLayout.setVisibility(isCoverMode ? GONE : VISIBLE);
        shareView.setVisibility(isCoverMode ? GONE : VISIBLE);
        aboutView.setVisibility(isCoverMode ? GONE : VISIBLE);
        infoLayout.setVisibility(isCoverMode ? GONE : VISIBLE);
        detailLayout.setVisibility(isCoverMode ? GONE : VISIBLE);
        dirLayout.setVisibility(isCoverMode ? GONE : VISIBLE);
        newChapterLayout.setVisibility(isCoverMode ? GONE : VISIBLE);
        dividerDetail.setVisibility(isCoverMode ? GONE : VISIBLE);
        viewPager.setVisibility(isCoverMode ? GONE : VISIBLE);
        bottomButtonGroup.setVisibility(isCoverMode ? GONE : VISIBLE);
        outOfDateView.setVisibility(isCoverMode ? VISIBLE : GONE);
        onlineNoticeButton.setVisibility(isCoverMode ? VISIBLE : GONE);
        commentCountView.setVisibility(isCoverMode ? VISIBLE : GONE);
        readingView.setVisibility(isCoverMode ? VISIBLE : GONE);

        if (isCoverMode) {
            // Cover mode uses its own header padding: normal spacing on the sides and bottom, gene
            // spacing on top.
            headerLayout.setPadding(((int) getResources().getDimension(R.dimen.spacing_normal)),
                    ((int) getResources().getDimension(R.dimen.gene_spacing)),
                    ((int) getResources().getDimension(R.dimen.spacing_normal)),
                    ((int) getResources().getDimension(R.dimen.spacing_normal)));
            // The comment count label is tappable only in cover mode, and its click opens the
            // book's comment URL.
            commentCountView.setText(bookInfoDetail.getCommentCount() + "人发表过评论");
            commentCountView.setOnClickListener(this);
            onlineNoticeButton.setOnClickListener(this);
            if (similarAdapter == null) {
                similarAdapter = new SimilarBookAdapter(this, 2);
                readingListView.setAdapter(similarAdapter);
            }
            similarAdapter.setData(info.getSimilarBooks());
            // Opens another detail page for the tapped similar book, indexing info's similar-book
            // list with the tapped row position.
            readingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    EventTracker.trackAction("bookdetail_offlineBook_shuYouZaiKan_bookdetail");
                    Intent intent = new Intent(BookInfoActivity.this, BookInfoActivity.class);
                    intent.putExtra("bookId", ((BookEndPageBooksInfo) info.getSimilarBooks().get(i)).getBookId());
                    startActivity(intent);
                }
            });

            // Fixes the scrollable content to the screen height minus the toolbar and 40dp; for
            // example, a 2000px screen with a 150px toolbar and 40dp converted to 120px leaves
            // 1730px.
            scrollableLayout.setContentHeight(ScreenUtils.getScreenHeight(this) - getResources().getDimensionPixelOffset(R.dimen.comm_toolbar_height) - CommonUtils.dpToPx(40.0F));
            scrollableLayout.requestLayout();

        } else {
            //价格
            if (bookInfoDetail.isSerial()) {
                wordsView.setText(bookInfoDetail.getNumOfChars() + "（连载）");
                priceView.setText(bookInfoDetail.getPrice() + "塔豆/千字");
            } else {
                if (bookInfoDetail.isWhole() && info.getIsOnlyWhole() > 0) {
                    wordsView.setText(bookInfoDetail.getNumOfChars() + "（全本）");
                    priceView.setText(bookInfoDetail.getOnlyWholePrice() + "塔豆/全本");
                } else {
                    wordsView.setText(bookInfoDetail.getNumOfChars() + "（全本）");
                    priceView.setText(bookInfoDetail.getPrice() + "塔豆/千字");
                }
            }
            // && binds tighter than ||, so type 1 is always labelled free and type 2 only for
            // members; type 2 with isMember false keeps the price text set above.
            if (bookInfoDetail.getBookType() == 1 || bookInfoDetail.getBookType() == 2 && isMember) {
                priceView.setText("免费");
            }
            //分类
            firstCategoryView.setText(bookInfoDetail.getCategoryName());
            // An empty sub-category name hides the second category label instead of showing empty
            // text.
            if (TextUtils.isEmpty(bookInfoDetail.getCategoryNextName()))
                secondCategoryView.setVisibility(GONE);
            else
                secondCategoryView.setText(bookInfoDetail.getCategoryNextName());
            //会员
            noDiscountView.setVisibility(GONE);
            // Members see the already-member label. Non-members have it hidden and get the
            // open-member prompt text instead.
            alreadyMemberView.setVisibility(isMember ? VISIBLE : GONE);
            if (isMember) {
                alreadyMemberView.setText(R.string.book_info_member_book);
            } else {
                openMemberText.setText(R.string.book_info_noMember_member_book);
            }

            //人气&推荐
            popularityView.setText(bookInfoDetail.getTotalView());
            voteView.setText(bookInfoDetail.getVoteTotal());
            //简介
            setIntroText(bookInfoDetail.getIntro());

            //连载
            if (bookInfoDetail.isSerial()) {
                newChapterLayout.setVisibility(VISIBLE);
                newChapterLayout.setOnClickListener(this);
                chapterNumView.setText("连载至" + bookInfoDetail.getBookPartsCount() + "章");
                statusView.setText("更新于" + bookInfoDetail.getNewPartUpdateDate());
                newChapterView.setText("最新章节：" + bookInfoDetail.getNewPartTitle());
                if (bookInfoDetail.isNewPartIsCharge()) { // 最新章节是否收费
                    chapterVipView.setVisibility(GONE);
                } else {
                    chapterVipView.setVisibility(GONE);
                }
            } else {//完结
                newChapterLayout.setVisibility(GONE);
                chapterNumView.setText("共" + bookInfoDetail.getBookPartsCount() + "章");
                statusView.setText("已完结");
            }
        }

        // A notice message shows the notice bar and divider; the text view is given the window
        // manager before its scrolling starts.
        if (info.getNoticeMessage() != null) {
            noticeLayout.setVisibility(VISIBLE);
            noticeDivider.setVisibility(VISIBLE);
            noticeTextView.setText(info.getNoticeMessage().getMsTitle());
            noticeTextView.init(getWindowManager());
            noticeTextView.startScroll();
        } else {
            noticeLayout.setVisibility(GONE);
            noticeDivider.setVisibility(GONE);
        }

        // Replaces the listed comments with the freshly fetched ones; pages appended earlier
        // through loadComments are dropped with the old list.
        commentList = info.getCommentList();
        if (commentList != null && commentList.size() > 0) {
            commentLayout.setVisibility(VISIBLE);
            allCommentView.setVisibility(VISIBLE);
            commentCountTextView.setVisibility(VISIBLE);
            commentCountTextView.setText("· " + bookInfoDetail.getCommentCount() + "条评论");
            noCommentLayout.setVisibility(GONE);
            commentMoreLayout.setVisibility(VISIBLE);
            // isCommentMore picks the same footer as appendComments: the "more" button when
            // further pages exist, otherwise the divider plus view-all.
            if (bookInfoDetail.isCommentMore()) {
                commentMoreView.setVisibility(VISIBLE);
                commentDividerView.setVisibility(GONE);
                commentAllView.setVisibility(GONE);
            } else {
                commentMoreView.setVisibility(GONE);
                commentDividerView.setVisibility(VISIBLE);
                commentAllView.setVisibility(VISIBLE);
            }
            // The comment adapter is created once and refilled on later binds.
            if (commentAdapter == null) {
                commentAdapter = new BookCommentAdapter(this);
                commentListView.setAdapter(commentAdapter);
            }
            commentAdapter.setComments(commentList, bookInfoDetail.isCommentMore(), bookInfoDetail.getId());
            commentAdapter.setShowAll(false);
            // Opens the tapped comment's detail URL after passing it through CommonUtils.buildUrl.
            commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //这里是点击到评论详情
                    EventTracker.track("bookdetail_bookreviewdetail");
                    EventTracker.trackAction("bookdetail_bookreviewDetail");
                    openBrowser(CommonUtils.buildUrl(commentList.get(position).getDetailUrl()));
                }
            });
        } else {
            // With no comments, all comment sections hide and only the empty-state layout is
            // shown.
            commentLayout.setVisibility(GONE);
            allCommentView.setVisibility(GONE);
            commentCountTextView.setVisibility(GONE);
            noCommentLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the full intro, then measures it in a posted runnable, because line count and Layout
     * are only available after the text has been laid out.
     */
    private void setIntroText(String html) {
        detailTextView.setText(html);
        // 设置最大行数前，需要判断一个是否超过最大行数
        detailTextView.post(new Runnable() {
            @Override
            public void run() {
                // Four lines or fewer need no collapse, so the expand icon hides and the intro
                // block stops taking taps.
                if (detailTextView.getLineCount() > 4) {
                    try {
                        // Rough count of characters per line, assuming each glyph is about as wide
                        // as the text size; a 1000px view with 40px text gives 25.
                        int lineWidth = (int) (detailTextView.getWidth() / detailTextView.getTextSize());
                        // 取前四行作为折叠状态的文本内容
                        Layout layout = detailTextView.getLayout();
                        String contentFour = layout.getText().toString();
                        String content = "";
                        // Joins the first four laid-out lines, so the collapsed text is exactly
                        // what those lines display.
                        for (int i = 0; i < 4; i++) {
                            content += contentFour.substring(layout.getLineStart(i), layout.getLineEnd(i));
                        }
                        Log.v("intro", "contentFour=" + content);
                        // 第四行过长时减去末尾字符
                        final String allContent = content;
                        int inde = layout.getLineStart(3);
                        // Length of the fourth line plus one; if it exceeds lineWidth minus 4 (21
                        // in the example above) the last four characters are cut. For example, a
                        // 23-character fourth line gives 24, which is trimmed.
                        int watLen = layout.getLineEnd(3) - inde + 1;
                        if (watLen > lineWidth - 4) {
                            content = allContent.substring(0, allContent.length() - 4);
                            shortIntro = content;
                        } else
                            shortIntro = allContent;

                        Log.v("intro", "bookDetailSub=" + shortIntro);
                        detailTextView.setText(shortIntro);

                        // The collapsed text is capped at four lines, and the intro block becomes
                        // the toggle handled by the book_info_detail_rl click case.
                        detailTextView.setMaxLines(4);
                        detailExpandView.setVisibility(VISIBLE);
                        detailLayout.setClickable(true);
                    } catch (Exception e) {
                        shortIntro = null;
                        detailExpandView.setVisibility(GONE);
                        detailLayout.setClickable(false);
                    }
                } else {
                    shortIntro = null;
                    detailExpandView.setVisibility(GONE);
                    detailLayout.setClickable(false);
                }
            }
        });

    }

    private void setupScrollListener() {
        // Keeps the toolbar title far out of its slot until the first scroll callback computes the
        // real offset.
        titleView.setTranslationY(-1000f);

        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Negated so that scrolling the content up gives a negative value; 0 means the
                // header is at rest.
                currentY = -currentY;
                // Offsets are measured on the first scroll, when the views have been laid out, and
                // titleTranslation is recomputed whenever either one is filled.
                if (headerOffsetTop == 0) {
                    headerOffsetTop = ((View) titleView.getParent()).getBottom() - titleView.getTop();
                    titleTranslation = headerOffsetBottom + headerOffsetTop;
                }
                if (headerOffsetBottom == 0) {
                    headerOffsetBottom = nameView.getBottom();
                    titleTranslation = headerOffsetBottom + headerOffsetTop;
                }

                // Divider alpha grows from 60 at the first scrolled pixel to 255 once the scroll
                // reaches the header bottom; with headerOffsetBottom 300 and 150px scrolled it is
                // 150*195/300+60 = 157.
                int alpha = 0;
                if (currentY < 0) {
                    alpha = (int) (Math.abs(currentY) * 195 / headerOffsetBottom + 60);
                    alpha = Math.min(255, alpha);

                    toolbarDivider.setVisibility(VISIBLE);
                    // Pull-to-refresh is allowed only while the header is at rest, so pulling a
                    // scrolled page does not start a refresh.
                    refreshLayout.setEnableRefresh(false);
                } else {
                    toolbarDivider.setVisibility(GONE);
                    refreshLayout.setEnableRefresh(true);
                }
                toolbarDivider.getBackground().setAlpha(alpha);
                // The title moves up from titleTranslation toward 0 as the page scrolls and stays
                // at 0 beyond that; a translation of 400 with 150px scrolled gives 250.
                titleView.setTranslationY(Math.max(0, titleTranslation + currentY));

                // Each scroll lets the ad view check its visibility and report an impression.
                if (bookInfoAdvertView != null) {
                    bookInfoAdvertView.reportImpressionIfVisible();
                }
            }
        });

    }

    /**
     * Looks up every view once, points the click listeners at this activity, and builds the tab
     * fragments from bookId and dadian. It then sets up scrolling and the bottom bar, so it must
     * run after bookId is resolved.
     */
    private void bindViews() {
        readingHistoryDao = new ReadingHistoryDao();
        //顶部toolbar
        backView = findViewById(R.id.back_iv);
        backView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.book_info_title);
        shareView = findViewById(R.id.book_info_share);
        shareView.setOnClickListener(this);
        gameView = findViewById(R.id.book_info_game);
        gameView.setOnClickListener(this);

        toolbarDivider = findViewById(R.id.toobar_divider);


        //广告页
        adView = findViewById(R.id.view_adview);
        adImageView = (ImageView) adView.findViewById(R.id.adview_iv);
        adTipView = (TextView) adView.findViewById(R.id.adview_tip);
        //header头

        headerLayout = (LinearLayout) findViewById(R.id.book_info_header);
        coverView = (ImageView) findViewById(R.id.book_info_cover);
        coverView.setOnClickListener(this);
        specialFreeView = (ImageView) findViewById(R.id.book_info_special_free);

        nameView = (TextView) findViewById(R.id.book_info_name);

        authorView = (TextView) findViewById(R.id.book_info_author);
        authorView.setOnClickListener(this);
        //基本信息
        infoLayout = (LinearLayout) findViewById(R.id.book_info_mes);
        wordsView = (TextView) findViewById(R.id.book_info_words);
        priceView = (TextView) findViewById(R.id.book_info_price);

        //分类
        categoryLayout = (LinearLayout) findViewById(R.id.book_info_category);
        firstCategoryView = (TextView) findViewById(R.id.book_info_first_category);
        firstCategoryView.setOnClickListener(this);
        secondCategoryView = (TextView) findViewById(R.id.book_info_second_category);
        secondCategoryView.setOnClickListener(this);

        // 不打折
        noDiscountView = findViewById(R.id.book_info_nodiscount);

        //开通会员
        openMemberLayout = (ConstraintLayout) findViewById(R.id.book_info_open_member);
        // The open-member entry starts hidden, and bindBookInfo only changes its text.
        openMemberLayout.setVisibility(GONE);
        openMemberText = (TextView) findViewById(R.id.book_info_open_member_text);
        alreadyMemberView = (TextView) findViewById(R.id.book_info_already_member);
        openMemberLayout.setOnClickListener(this);
        //人气
        popularityView = (TextView) findViewById(R.id.book_info_popularity);

        //离线作品
        outOfDateView = (RelativeLayout) findViewById(R.id.out_of_date_view);
        onlineNoticeButton = (Button) findViewById(R.id.online_notice); // 通知小编
        readingView = (LinearLayout) findViewById(R.id.reading_view); // 离线作品显示
        readingListView = (NotScrollListView) findViewById(R.id.reading_lv);

        //评论
        commentCountView = (TextView) findViewById(R.id.comment_count);

        //作品简介
        aboutView = (LinearLayout) findViewById(R.id.book_about_view);

        detailLayout = (RelativeLayout) findViewById(R.id.book_info_detail_rl);
        detailLayout.setOnClickListener(this);
        detailTextView = (TextView) findViewById(R.id.book_info_detail_tv);
        detailExpandView = (ImageView) findViewById(R.id.book_info_detail_expand_iv);

        dividerDetail = findViewById(R.id.divider_detail);

        dirLayout = (LinearLayout) findViewById(R.id.book_info_dir_ll);
        dirLayout.setOnClickListener(this);

        chapterNumView = (TextView) findViewById(R.id.book_info_chapternum);
        statusView = (TextView) findViewById(R.id.book_info_status);

        //连载小说
        newChapterLayout = (LinearLayout) findViewById(R.id.book_info_newchapter_ll);
        newChapterView = (TextView) findViewById(R.id.book_info_new_chapter);
        chapterVipView = (ImageView) findViewById(R.id.book_info_chapter_vip);

        //全部评论
        allCommentView = (TextView) findViewById(R.id.book_info_all_comment);
        allCommentView.setOnClickListener(this);
        //读者评论
        commentCountTextView = (TextView) findViewById(R.id.book_info_comment_count);
        commentLayout = (LinearLayout) findViewById(R.id.book_info_comment_ll);
        commentListView = (NotScrollListView) findViewById(R.id.book_info_comment_lv);
        commentMoreLayout = (LinearLayout) findViewById(R.id.book_info_comment_more);
        commentMoreView = (TextView) findViewById(R.id.comment_more);
        commentMoreView.setOnClickListener(this);
        commentAllView = (TextView) findViewById(R.id.comment_all);
        commentAllView.setOnClickListener(this);
        commentDividerView = findViewById(R.id.book_info_comment_divider);

        noCommentLayout = (LinearLayout) findViewById(R.id.book_info_no_comment);
        writeCommentButton = (Button) findViewById(R.id.book_info_write_comment);
        writeCommentButton.setOnClickListener(this);

        bottomButtonGroup = (LinearLayout) findViewById(R.id.bottom_button_group);
        downloadLayout = (ConstraintLayout) findViewById(R.id.book_info_download);
        downloadLayout.setOnClickListener(this);
        readLayout = (LinearLayout) findViewById(R.id.book_info_read);
        readLayout.setOnClickListener(this);
        addBookstoreView = (TextView) findViewById(R.id.book_info_add_bookstore);
        addBookstoreView.setOnClickListener(this);


        noticeLayout = (LinearLayout) findViewById(R.id.notice);
        noticeTextView = (AutoScrollTextView) findViewById(R.id.book_info_notice);
        noticeDivider = findViewById(R.id.divider);
        noticeTextView.setOnClickListener(this);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.book_info_sl_root);
        refreshLayout = (TDRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // Only the detail fragment is added, so the pager has one page here; commentFragment is
        // still built because refresh and onRefreshBegin reload it when page 1 is current.
        viewPager = findViewById(R.id.book_info_vp);
        fragmentList = new ArrayList<>();
        detailFragment = BookInfoTabFragment.newInstance(bookId, 0, dadian);
        commentFragment = BookInfoTabFragment.newInstance(bookId, 1, dadian);
        fragmentList.add(detailFragment);
        BookInfoPagerAdapter bookInfoPagerAdapter = new BookInfoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(bookInfoPagerAdapter);
        slidingTabDetail = findViewById(R.id.book_info_slidingtab_detail);

        statusViewWidget = (TDStatusView) findViewById(R.id.book_info_status_view);
        // Retry from the status widget reloads the detail fragment and ads only when the widget
        // shows 32, the code that STATUS_ERROR sets.
        statusViewWidget.setOnStatusClickListener(new TDStatusView.OnStatusClickListener() {
            @Override
            public void onStatusClick(int status, boolean isSkin) {
                if (status == 32) {
                    setStatusState(BookInfoActivity.STATUS_LOADING);
                    detailFragment.loadData(false);
                    addAdViews();
                }
            }
        });

        viewPager.setCurrentItem(0);
        // The ScrollableLayout follows the first fragment until onPageSelected switches it.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(0));

        adLayoutNew = findViewById(R.id.adview_ll_new);
        adRootLayout = findViewById(R.id.layout_ad_root);
        adExtraRootLayout = findViewById(R.id.layout_ad_extra_root);
        voteView = findViewById(R.id.book_info_vote);

        // Runs last so every view used by the scroll listener and the bottom bar is already
        // assigned.
        setupScrollListener();
        updateDownloadVisibility();
        hideDownloadLayout();
    }

    /**
     * Handles taps by view id; most cases that read bookInfoDetail do nothing while no data has
     * been bound.
     */
    @Override
    public void onClickNoCombo(View v) {
        super.onClickNoCombo(v);
        switch (v.getId()) {
            case R.id.back_iv: //返回
                EventTracker.track("bookdetail_return");
                finish();
                break;
            case R.id.book_info_add_bookstore:
                EventTracker.trackAction("bookdetail_addtoBookshelf");
                // Adds the book only when it is not on the shelf. A callback carrying a BookInfo
                // updates the button and removes the book from the pre-delete table; otherwise a
                // repeat toast is shown.
                if (isInBookshelf(bookId) == -1) //没有在书架
                    new BuyBookHelper().addToBookshelf(this, bookId, true, new CallBackInterface() {
                        @Override
                        public Object callBack(Object obj) {
                            if (obj instanceof BookInfo && (BookInfo) obj != null) {
                                addBookstoreView.setText("已在书架");
                                addBookstoreView.setTextColor(ContextCompat.getColor(BookInfoActivity.this, R.color.comm_button_style1_disable));
                                new PreDeleteBookDao().deleteByBookId(bookId);
                            }
                            return null;
                        }
                    });
                else
                    CommonUtils.showToast(getString(R.string.book_add_bookshelf_repeat), false);
                break;
            case R.id.book_info_download: //下载
                // Batch download is for members only; other users get the member download dialog.
                if (isMember) {
                    EventTracker.trackAction("bookdetail_download");
                    Intent downloadIntent = new Intent(this, BatchDownloadActivity.class);
                    downloadIntent.putExtra("bookId", bookId);
                    startActivity(downloadIntent);
                } else {
                    DialogHelper.showMemberDownloadDialog(this);
                }
                break;
            case R.id.book_info_read: // 阅读
                EventTracker.trackAction("bookdetail_reader");
                openReader();
                break;
            case R.id.book_info_first_category: //第一作品分类
                if (bookInfoDetail != null) {
                    EventTracker.track("bookdetail_category");
                    Intent intent = new Intent(this, CategoryBookListActivity.class);
                    intent.putExtra("mTitle", bookInfoDetail.getCategoryName());
                    intent.putExtra("id", bookInfoDetail.getCategoryId());
                    startActivity(intent);

                }
                break;
            // The second category opens the same list screen with both the parent category and the
            // sub-category.
            case R.id.book_info_second_category: //第二作品分类
                if (bookInfoDetail != null) {
                    EventTracker.track("bookdetail_category");
                    Intent intent = new Intent(this, CategoryBookListActivity.class);
                    intent.putExtra("mTitle", bookInfoDetail.getCategoryName());
                    intent.putExtra("id", bookInfoDetail.getCategoryId());
                    intent.putExtra("mSubTitle", bookInfoDetail.getCategoryNextName());
                    intent.putExtra("subId", bookInfoDetail.getCategoryNextId());
                    startActivity(intent);

                }
                break;
            case R.id.book_info_share: //分享图标
                if (bookInfoDetail == null)
                    break;
                EventTracker.track("bookdetail_share");
                ShareModel shareModel = new ShareModel();
                shareModel.setBookId(bookId);
                shareModel.setTitle(bookInfoDetail.getTitle());
                shareModel.setContent(bookInfoDetail.getIntro());
                shareModel.setThumbUrl(bookInfoDetail.getCoverImage());
                shareModel.setWebUrl(bookInfoDetail.getHbookDetailUrl());
                shareModel.setFrom(-3);
                ShareUtils.INSTANCE.doShare(this, shareModel, 0);
                break;
            case R.id.book_info_game: // 游戏中心
                EventTracker.track("gameCenter_bookdetail");
                openBrowser(Constants.GAME_CENTER_URL, 192);
                break;
            case R.id.comment_more: // 更多评论
                EventTracker.track("bookdetail_morebookreview");
                // The counter is raised first, so the first tap asks for page 1; appendComments or
                // an error puts it back to 0.
                commentPage += 1;
                loadComments(commentPage);
                break;
            case R.id.comment_count: // 评论
                if (bookInfoDetail != null) {
                    openBrowser(CommonUtils.buildUrl(bookInfoDetail.getCommentUrl()));
                }
                break;
            case R.id.book_info_author: // 作者
                if (bookInfoDetail != null)
                {
                    EventTracker.trackAction("bookdetail_authorPage");
                    EventTracker.track("bookdetail_author");
                    openBrowser(CommonUtils.buildUrl(bookInfoDetail.getAuthorUrl()));
                }
                break;
            // The expand icon's visibility is the toggle state. Hidden means expanded, so a tap
            // collapses to shortIntro (or the full intro if none) at four lines; shown means
            // collapsed, so a tap expands to the full intro with no line limit.
            case R.id.book_info_detail_rl: // 简介展开/收起
                if (bookInfoDetail != null) {
                    String detailContent = bookInfoDetail.getIntro();
                    int flag = detailExpandView.getVisibility();
                    if (flag == View.GONE) {
                        detailTextView.setText(TextUtils.isEmpty(shortIntro) ? detailContent : shortIntro);
                        detailTextView.setMaxLines(4);
                        detailExpandView.setBackgroundResource(R.drawable.book_info_detail_expand);
                        detailExpandView.setVisibility(VISIBLE);
                    } else {
                        detailTextView.setMaxLines(Integer.MAX_VALUE);
                        detailTextView.setText(detailContent);
                        detailExpandView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.book_info_dir_ll: // 目录
                // Starts loading the directory, then opens the directory screen with themeNum 6 in
                // night mode and 0 otherwise.
                boolean isNightMode = PreferenceUtils.isNightMode();
                EventTracker.track("bookdetail_catalog");

                BookDao bookDao = new BookDao();
                new DirectoryLoader().load(this, bookId);
                Bundle extras = new Bundle();
                extras.putString("bookName", bookInfoDetail.getTitle());
                extras.putString("bookId", bookId);
                extras.putInt("themeNum", isNightMode ? 6 : 0);
                try {
                    // chapterNum is added only when the local book record provides it; any failure
                    // while reading it just leaves the extra out.
                    extras.putInt("chapterNum", bookDao.getBook(bookId).getChapterInfo().getChapterNum());
                } catch (Exception e) {
                }
                extras.putBoolean("isFromBookActivity", false);
                Intent intent = new Intent(this, MyDirMarkActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case R.id.book_info_newchapter_ll: // 最新章节
                // For member-only newest chapters, VIP users open the reader directly, and others
                // are routed to the member chapter page with book id, chapter number and chapter
                // id in the query.
                if (isFreeMemberPart) {
                    if (ApplicationData.instance.getDataManager().isVipUser()) {
                        if (bookInfoDetail != null) {
                            EventTracker.track("bookdetail_newestchapter");
                            DialogHelper.openBookReader(this, bookId, bookInfoDetail.getNewPartNum(), bookInfoDetail.getNewPartId(), 0, -1);
                        }
                    } else
                        ActionDispatcher.handleAction("/activity/member_chapter?bookId=" + bookId + "&chapterNum=" + bookInfoDetail.getNewPartNum() + "&chapterId=" + bookInfoDetail.getNewPartId(), this);
                } else {
                    if (bookInfoDetail != null) {
                        EventTracker.track("bookdetail_newestchapter");
                        DialogHelper.openBookReader(this, bookId, bookInfoDetail.getNewPartNum(), bookInfoDetail.getNewPartId(), 0, -1);
                    }
                }
                break;
            case R.id.book_info_all_comment: // 全部评论
                if (bookInfoDetail != null) {
                    EventTracker.trackAction("bookdetail_bookreview");
                    EventTracker.track("bookdetail_bookreview");
                    openBrowser(CommonUtils.buildUrl(bookInfoDetail.getCommentUrl()));
                }
                break;
            case R.id.book_info_write_comment: // 写评论
                EventTracker.track("bookdetail_writebookreview");
                Intent intent1 = new Intent(this, AddCommentActivity.class);
                // The comment screen receives the detail's id rather than the bookId field, with
                // type 0.
                intent1.putExtra("bookId", bookInfoDetail.getId());
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.book_info_open_member: // 开通会员
                EventTracker.track("bookdetail_%s_kaiTongVIP", bookId);
                openBrowser("/android/buyMemberPage/");
                break;
            case R.id.comment_all: // 查看全部评论
                if (bookInfoDetail != null) {
                    EventTracker.trackAction("bookdetail_bookreview");
                    EventTracker.track("bookdetail_bookreview");
                    openBrowser(CommonUtils.buildUrl(bookInfoDetail.getCommentUrl()));
                }
                break;
            case R.id.book_info_cover: //封面（点击后跳转阅读器）
                EventTracker.trackAction("bookdetail_pic_reader");
                openReader();
                break;
            // After one successful notifyEditor call, later taps only show a network-aware toast;
            // otherwise the request is sent, and onlineNoticeSent is set only on success. Errors
            // show the network hint when offline, or the server message otherwise.
            case R.id.online_notice: // 通知小编
                if (onlineNoticeSent) {
                    if (!CommonUtils.getNetworkInfo().isConnectToNetwork())
                        CommonUtils.showToast("网络异常，请检查网络", false);
                    else
                        CommonUtils.showToast("已通知小编", false);
                } else
                    ApiClient.getInstance().create(BookInfoApi.class)
                            .notifyEditor(bookId)
                            .compose(RxSchedulers.background())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ApiSubscriber<Object>(this) {
                                @Override
                                protected void onSuccess(Object result) {
                                    CommonUtils.showToast("已通知小编", false);
                                    onlineNoticeSent = true;
                                }

                                @Override
                                public void onError(Throwable e, String message, int code) {
                                    super.onError(e, message, code);
                                    if (!CommonUtils.getNetworkInfo().isConnectToNetwork())
                                        CommonUtils.showToast("网络异常，请检查网络", false);
                                    else
                                        CommonUtils.showToast(message, false);
                                }
                            });
                break;
            case R.id.book_info_notice: // 公告跳转
                // Routes the notice's URL only when both the notice and its URL are present.
                if (bookInfoData.getNoticeMessage() != null && bookInfoData.getNoticeMessage().getMsUrl() != null) {
                    EventTracker.track("bookdetail_operation");
                    UrlRouter.routeUrl(bookInfoData.getNoticeMessage().getMsUrl(), this);
                }
                break;
        }
    }

    /**
     * Shows the game entry only when getGameEntrance returns 1; if the view or the data manager is
     * unavailable, the visibility stays as it was.
     */
    private void updateDownloadVisibility() {
        // 游戏入口的显示
        boolean show = gameView != null && ApplicationData.instance != null && ApplicationData.instance.getDataManager() != null;
        if (show) {
            int isMobileCode = ApplicationData.instance.getDataManager().getGameEntrance();
            show = isMobileCode == 1;
            gameView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the download button and gives the read and add-to-shelf buttons zero width with weight
     * 1 each, so they split the bar equally.
     */
    private void hideDownloadLayout() {
        if (downloadLayout != null) {
            downloadLayout.setVisibility(GONE);
            readLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            addBookstoreView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * 判断这个书是否在书架
     *
     * @param tbid
     * @return 1为存在，-1为不存在
     */
    public int isInBookshelf(String tbid) {
        // Any exception from ShelfManager counts as "not on the shelf". Every found index,
        // including 0, maps to 1: index 3 returns 1, and -1 returns -1.
        int bookIndex = -1;
        try {
            bookIndex = ShelfManager.getInstance().getBookIndex(tbid);
        } catch (Exception e) {
        }

        if (bookIndex == -1) {
            return bookIndex;
        }
        return 1;
    }


    private void openReader() {
        // Opens the reader at its default position for this book; the read button and the cover
        // tap both use it.
        DialogHelper.openBookReader(this, bookId);
    }


    /**
     * 设置状态
     *
     * @param mode 加载模式
     */
    public void setStatusState(int mode) {
        // Common reset before the switch: the status widget is shown, and the bottom buttons,
        // share and game entry are hidden; only STATUS_SUCCESS brings them back.
        statusViewWidget.setVisibility(View.VISIBLE);
        bottomButtonGroup.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        gameView.setVisibility(GONE);

        switch (mode) {
            case STATUS_ERROR:
                // Codes handed to TDStatusView; 32 is also the value the retry listener in
                // bindViews checks for.
                statusViewWidget.setStatus(32);
                break;
            case STATUS_SUCCESS:
                // Success hides the status widget, shows share, re-evaluates the game entry and
                // shows the bottom bar unless in cover mode.
                shareView.setVisibility(View.VISIBLE);
                updateDownloadVisibility();
                hideDownloadLayout();
                statusViewWidget.setVisibility(View.GONE);
                bottomButtonGroup.setVisibility(isCoverMode ? GONE : VISIBLE);
                break;
            case STATUS_LOADING:
                statusViewWidget.setStatus(48);
                break;
            case STATUS_EMPTY:
                statusViewWidget.setStatus(64);
                break;
            case STATUS_NO_NETWORK:
                statusViewWidget.setStatus(80);
                break;
            // Unknown modes keep the widget visible in whatever status it already had.
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the VIP state key triggers a reload; other keys in the same preference file are
        // ignored.
        if ("user_vip_state".equals(key))
            refresh();
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the ScrollableLayout's scroll target to the fragment now visible.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(position));
        if (position == 0) {
            EventTracker.track("bookdetail_relatedbook_tab");
        } else if (position == 1) {
            EventTracker.track("bookdetail_relatedbooklist_tab");
        }

    }

    public class BookInfoPagerAdapter extends FragmentPagerAdapter {
        public BookInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions at or beyond the list size give null instead of throwing.
            return getCount() > position ? (Fragment) fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return null == fragmentList ? 0 : fragmentList.size();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Resets comment paging and ends the pull-to-refresh animation; it is public so code outside
     * the activity can call it.
     */
    public void resetCommentPage() {
        commentPage = 0;
        refreshLayout.finishRefresh();
    }

    @Override
    public void onRefreshBegin(@NonNull RefreshEvent refreshEvent) {
        // Reloads only the fragment on the current page, then rebuilds the ads.
        if (viewPager.getCurrentItem() == 0) {
            detailFragment.reload();
        } else if (viewPager.getCurrentItem() == 1) {
            commentFragment.reload();
        }
        addAdViews();
    }

    /**
     * Resolves the chapter to resume from, checking the reading history first and turning a null
     * chapter into an empty string. Otherwise it checks the shelf copy of the book, and a book on
     * neither gets an empty string. If the shelf holds no matching entry, chapterId keeps its
     * previous value.
     */
    private void loadChapterId(String bookId) {
        ReadingHistoryModel tmpReadingHistory = readingHistoryDao.findByBookId(bookId);
        if (tmpReadingHistory != null) {
            chapterId = tmpReadingHistory.getBookChapterId();
            if (chapterId == null)
                chapterId = "";
        } else { // 没有阅读记录时从书架中查找
            int shelfNum = isInBookshelf(bookId);
            if (shelfNum == 1) {
                List<BookInfo> bookInfoList = ShelfManager.getInstance().getBooks();
                for (int i = 0; i < bookInfoList.size(); i++) {
                    if (bookInfoList.get(i).getBookId().equals(bookId)) {
                        chapterId = bookInfoList.get(i).getChapterInfo().getChapterId();
                        break;
                    }
                }
            } else if (shelfNum == -1) {
                chapterId = "";
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (viewPager.getCurrentItem() == 0) {
            detailFragment.reload();
        } else if (viewPager.getCurrentItem() == 1) {
            commentFragment.reload();
        }
    }
}
