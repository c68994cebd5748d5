package com.tallatix.android.ui.view.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.google.gson.Gson;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.database.ChapterDao;
import com.tallatix.android.common.database.ormlite.cache.PopMessageDao;
import com.tallatix.android.common.database.ormlite.cache.ReadMemberChapterDao;
import com.tallatix.android.common.database.ormlite.cache.ReadRemainDao;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.common.database.ormlite.cache.RedPaperBitmapDao;
import com.tallatix.android.common.database.ormlite.table.PopMessageModel;
import com.tallatix.android.common.database.ormlite.table.ReadMemberChapterModel;
import com.tallatix.android.common.database.ormlite.table.ReadRemainModel;
import com.tallatix.android.common.database.ormlite.table.RedPacketsIndexModel;
import com.tallatix.android.common.database.ormlite.table.RedPaperBitmapModel;
import com.tallatix.android.common.exception.ThrowableException;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.JsonFileReader;
import com.tallatix.android.common.helper.LoginCallback;
import com.tallatix.android.common.helper.task.ErrorReport;
import com.tallatix.android.common.helper.task.PictureCache;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.ActionManager;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.FileUtils;
import com.tallatix.android.common.util.KeyboardUtil;
import com.tallatix.android.common.util.NumberFormatUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.util.ThemeColors;
import com.tallatix.android.component.actionqueue.action.PopMessageDialog;
import com.tallatix.android.component.ad.sdk.config.TDReaderChapterStatus;
import com.tallatix.android.component.ad.sdk.config.TDReaderInsertPageStatus;
import com.tallatix.android.component.ad.sdk.model.TDReaderScreenWrapper;
import com.tallatix.android.component.ad.sdk.observer.TDReaderBottomAdvertObserver;
import com.tallatix.android.component.ad.sdk.observer.TDReaderChapterAdvertObserver;
import com.tallatix.android.component.ad.sdk.observer.TDReaderInsertPageAdvertObserver;
import com.tallatix.android.component.ad.sdk.view.TDReaderBottomAdvertView;
import com.tallatix.android.component.ad.sdk.view.TDReaderChapterAdvertView;
import com.tallatix.android.component.ad.sdk.view.TDReaderInsertAdvertView;
import com.tallatix.android.component.ad.sdk.view.TDReaderPortraitInsertAdvertView;
import com.tallatix.android.component.ad.sdk.view.TDReaderScreenAdvertView;
import com.tallatix.android.component.log.behavior.BehaviorParams;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.behavior.modules.ReaderDurationModule;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.component.tts.TtsEngine;
import com.tallatix.android.component.tts.TtsListenerAdapter;
import com.tallatix.android.component.tts.TtsManager;
import com.tallatix.android.component.tts.TtsProvider;
import com.tallatix.android.component.tts.TtsUtils;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.BookDirectoryList;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.model.CallBackBookOrder;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChapterCanRead;
import com.tallatix.android.model.ChapterInfo;
import com.tallatix.android.model.GetTextInfo;
import com.tallatix.android.model.NetworkInfo;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.model.TextResponseInfo;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.ReadRedPaperGet;
import com.tallatix.android.model.json.VotesInfo;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.RedPaperApi;
import com.tallatix.android.network.api.UserVoteApi;
import com.tallatix.android.ui.theme.dialog.VoteDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.BookEndInfoActivity;
import com.tallatix.android.ui.view.books.MyDirMarkActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.controller.ReaderController;
import com.tallatix.android.ui.view.reader.controller.error.ChapterLoadError;
import com.tallatix.android.ui.view.reader.controller.error.ChapterParseError;
import com.tallatix.android.ui.view.reader.helper.BookUpdateManager;
import com.tallatix.android.ui.view.reader.helper.DirectoryLoader;
import com.tallatix.android.ui.view.reader.helper.RedPacketHelper;
import com.tallatix.android.ui.view.reader.menu.BookMenuController;
import com.tallatix.android.ui.view.reader.menu.CurlReaderView;
import com.tallatix.android.ui.view.reader.menu.ReaderMetrics;
import com.tallatix.android.ui.view.reader.menu.ReaderView;
import com.tallatix.android.ui.view.reader.menu.SlideReaderView;
import com.tallatix.android.ui.view.reader.page.HighlightSegment;
import com.tallatix.android.ui.view.reader.page.PageInfo;
import com.tallatix.android.ui.view.reader.page.TextLine;
import com.tallatix.android.ui.view.reader.upanddown.Line;
import com.tallatix.android.ui.view.reader.upanddown.UpDownReaderView;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TDToolbarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图书阅读界面
 */
@Route(path = "/activity/book_reader")
public class BookActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, UpDownReaderView.ReaderHost {
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_CHAPTER_NUMBER = "chapterNumber";
    public static final String KEY_CHAPTER_ID = "chapterId";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_CHAPTER_SIZE = "chapterSize";
    public static final String KEY_IS_CHECK_HISTORY = "isCheckHistory";
    /**
     * Limit for retryCount in the status-120 branch of handleChapterResponse. After three cache
     * wipes and re-requests, the next 120 goes to handleChapterError instead of another retry.
     */
    public static final int MAX_RETRY_COUNT = 3;

    /**
     * Assigned in onCreate and handed to BuyBookHelper from loadDirectory; onDestroy clears it
     * only when the instance it holds is finishing, so a newer activity that replaced it keeps its
     * reference.
     */
    private static BookActivity sInstance; // 单实例
    public static boolean sNeedRefresh;
    /**
     * Percentage worked out by batteryReceiver as level * 100 / scale, for example level 37 of
     * scale 50 gives 74. It is static so reader views can read it when they redraw after
     * postInvalidate.
     */
    public static int sBatteryLevel; // 当前电量

    // 布局
    private ViewGroup rootLayout;
    private FrameLayout bookLayout; // 书籍阅读布局
    private FrameLayout bookAdvertLayout; // 书籍底部广告布局
    private FrameLayout insertPageAdvertLayout; // 插页广告布局
    private TDStatusView statusView;
    private TDToolbarView toolbarView;
    private View dayNightView;
    private View advertLayout;

    /**
     * Holds readerView, the optional coverOverlayView, verticalReaderView and, added last,
     * outOfDateView. switchPageMode inserts the vertical view at childCount - 1, which keeps the
     * last-added view on top of it.
     */
    public FrameLayout contentContainer; // 书籍阅读view顶级容器
    /**
     * Inflated once in initReaderView and added to contentContainer after the reader views, so
     * when visible it covers the page. showOutOfDateView and applyOutOfDateView toggle it, and
     * isOutOfDateHidden reads it.
     */
    public View outOfDateView; // 过期页根view
    public View failRootView;
    private View outOfDateFl;
    private Button outOfDateBtn;
    private TextView outOfDateTv;
    private TextView openDirectoryTv;
    private ImageView outOfDateMonkey;

    // 书籍阅读view
    private ReaderView readerView = null; // 左右翻页阅读view
    /**
     * Exists only while the flip model is 2. switchPageMode creates it and, when leaving that
     * mode, hands its chapter back to readerView, releases it and sets it to null; onDestroy
     * releases it as well.
     */
    private UpDownReaderView verticalReaderView; // 上下翻页view
    /**
     * Created only for CurlReaderView. It paints the background colour and readerView.pageBitmap
     * over the reader until removeKeyViewSafely takes it out of the container.
     */
    private View coverOverlayView;

    /**
     * Filled by ARouter.inject in onCreate. loadVoteCount, loadDirectory, loadRedPacketsIndex and
     * openBookFromIntent read it, so injection has to happen before any of them.
     */
    @Autowired
    public String bookId; // 书籍ID
    /**
     * openBookFromIntent turns negative values into 0 (the cover) and restoreFromBundle overwrites
     * it. isAdvertChapter also uses it as the reference chapter for its interval arithmetic.
     */
    @Autowired(name = KEY_CHAPTER_NUMBER)
    public int chapterNum; // 章节序号
    @Autowired
    public String chapterId = ""; // 章节ID
    /**
     * A negative offset means there is no saved position: the chapter offset is set to 0 and
     * isRestorePosition becomes true in openBookFromIntent and restoreFromBundle.
     */
    @Autowired(name = KEY_OFFSET)
    public int chapterOffset; // 章节当前位置偏移
    /**
     * Stays -1 unless the route supplies a value. It is copied into the local BookInfo only when
     * greater than 0, so a missing extra leaves the stored total untouched.
     */
    @Autowired(name = KEY_CHAPTER_SIZE)
    public int chapterTotalSize = -1; // 章节总数
    // 持有购买帮助类引用，以便关闭页面时停止其中的异步操作
    private BuyBookHelper buyHelper = null;
    /**
     * The last chapter accepted by loadChapterInternal after its busy check. reloadChapter
     * refetches it by number and id, and initBottomAdvert takes its number as the bottom advert
     * chapter.
     */
    private ChapterInfo currentChapter;
    /**
     * Counts status-120 recoveries in handleChapterResponse. It goes up only after a cache wipe
     * and re-request ran without an exception.
     */
    public int retryCount = 0; // 重试次数

    /**
     * Created once in applyReaderSettings and reused. Its density is refreshed on every settings
     * pass, and its layout is recomputed when the reader height, the bottom advert or the theme
     * changes.
     */
    public ReaderMetrics readerMetrics = null;

    /**
     * Created in initReaderComponents. Its autoExitOnCancel flag stays set until the first chapter
     * opens (the load callback or bookOrderCallBack clears it); while set, loadVoteCount and
     * updateBookViewHeight skip redraws and the load callback also requests fresh book info.
     */
    public BookMenuController bookMenuController = null; // 菜单及其他控件管理
    private ReaderController readerController = null;
    /**
     * Loaded in applyReaderSettings and changed in place by the menus, TTS setters and page-mode
     * switches. It is written back to preferences in onSaveInstanceState, onSettingsChanged, the
     * TTS setters and onDestroy.
     */
    private BookSettingInfo bookSettings = null; // 阅读设置信息
    /**
     * Set from outside through setGetTextInfo. handleChapterResponse dereferences it in the 100,
     * 125, 140 and 120 branches for the compose direction and the next-chapter flag, so it must be
     * set before such a response is dispatched.
     */
    private GetTextInfo getTextInfo = null;
    /**
     * Single-chain gate for background chapter downloads. preloadNextChapter starts a chain only
     * when it is false, and every end of the chain in preloadChapters sets it back to false.
     */
    private boolean isPreloading = false; // 预加载标志

    /**
     * Held only while the keep-screen-on time is 0. setKeepScreenOn releases any previous lock
     * before deciding again, and onDestroy releases it too.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 正在加载章节
     */
    public boolean isLoadingChapter = false;
    /**
     * 正在检查是否免费
     */
    public boolean isCheckingFree = false;
    public boolean menuPending = false;
    public boolean bookmarkLocked = false; // 为 true 时菜单里的书签操作不执行

    /**
     * Compared with the shorter of the two screen dimensions in initReaderView to choose the curl
     * view over the slide view.
     */
    private final int MIN_LAYOUT_WIDTH = 480;
    /**
     * Set in onPause and cleared in onResume. It decides whether a minute counts in
     * accumulateReadTime, whether auto flip turns pages, whether highlighting runs, and how
     * onTtsCompleted advances.
     */
    private boolean isPaused = false; // 页面是否被暂停
    /**
     * Set when a chapter or insert advert interrupts speech. The advert observers speak the
     * current page again once the advert stops showing, and stopTts(true) drops the request.
     */
    private boolean pendingTtsResume = false; // 广告关闭后是否需恢复朗读
    /**
     * Created on the main thread at construction. It runs out-of-date view changes and auto flip,
     * and BuyBookHelper calls receive it; onDestroy removes all its callbacks and messages.
     */
    private Handler uiHandler = new Handler();
    /**
     * Both counters are in seconds and grow by 60 per counted minute. They are restored from
     * per-user preference keys in onCreate, and accumulateReadTime resets them on day or week
     * rollover.
     */
    private long accumulatedTime = 0L; // 当日阅读秒数
    private long weeklyReadSeconds = 0L; // 本周阅读秒数
    /**
     * The system SCREEN_OFF_TIMEOUT read in onCreate. onStop hands it back to setKeepScreenOn; if
     * the setting was not found it stays 0, and setKeepScreenOn treats 0 as a request for a wake
     * lock.
     */
    private int screenOffTimeout;
    private DirectoryLoader directoryLoader; // 目录加载帮助类
    private BookDirectoryList directoryList; // 目录对象
    private Disposable directoryDisposable; // 目录加载订阅引用
    /**
     * Set by startFlipModeSwitch and cleared by finishFlipModeSwitch. While it is set, the paid
     * and locked paths and the member-expiry branch first tell the list view to finish the switch.
     */
    private boolean flipModeSwitching = false;
    private String todayDate;
    private long weekStartTime;
    /**
     * Restored from a per-user preference and set once the same-day total reaches 1800 seconds, so
     * the flag is written only once.
     */
    private boolean readTaskDialogShown = true;
    private TextView readSecondsUnusedView;
    private int bookViewHeight;
    /**
     * Becomes true only in the load callback after a successful open, and false on load failures
     * or when onNewIntent moves to a different book. It gates checkRedPacket, the guide, the
     * failRootView retry, shelf saving and the progress save in onDestroy.
     */
    private boolean isBookOpened = false; // 图书是否已经打开
    /**
     * Set by exitBook so that the onPause following finish() does not save reading progress a
     * second time for a book already on the shelf.
     */
    private boolean isClosing = false;
    /**
     * Tells onVoteCountUpdated whether the first vote counts have arrived; only that first arrival
     * forces a page redraw.
     */
    private boolean votesLoaded;
    private int userVoteNum;
    private int bookMonthNum;
    /**
     * Session readSeconds marks at which checkRedPacket runs: 600, 2100 and 3600 seconds, that is
     * after 10, 35 and 60 counted minutes.
     */
    private List<Long> readTimeThresholds = Arrays.asList(new Long[]{600L, 2100L, 3600L});
    /**
     * Reading seconds for this activity instance only; unlike accumulatedTime it is never written
     * to preferences.
     */
    private long readSeconds = 0L;
    /**
     * Starts at 1 and is replaced by the server's next-may-be-can-get value in checkRedPacket.
     * Once it is 0 or less, later thresholds no longer call the server.
     */
    private int nextRedPacketGet = 1;
    private Timer readTimer;
    /**
     * Set in startSpeaking before the engine is ready and cleared by stopTts(true); isTtsActive
     * instead asks the engine.
     */
    private boolean isSpeaking;
    private TtsEngine ttsEngine;
    /**
     * Checked by resumeSpeakingFlip: when set, it is cleared and speech is started from scratch
     * instead of reading the current page.
     */
    private boolean pendingSpeak;
    private ReadingHistoryDao readHistoryDao;
    private NetworkInfo networkInfo; // 网络信息
    private BroadcastReceiver batteryReceiver; // 监听电池、网络、时间广播
    private boolean redPacketsLoaded = false;
    /**
     * Starts at -2 so it matches neither a real chapter number nor the -1 current-chapter marker,
     * which lets the first checkChapterRedPacket call through.
     */
    private int lastRedPacketChapter = -2;
    private RedPaperBitmapDao redPaperDao;
    private RedPacketHelper redPacketHelper;
    private PopMessageDao popMessageDao;
    /**
     * Filled by loadRedPacketsIndex. checkChapterRedPacket returns early while it is null or
     * empty, and removes invalid entries it meets for a chapter.
     */
    private List<RedPacketsIndexModel> redPacketsIndexList;
    private boolean fromNewIntent = false;
    /**
     * Set by onTtsCompleted when the next page is empty in paged mode, so the next chapter's load
     * callbacks in loadChapterInternal resume speaking; stopTts clears it.
     */
    private boolean needTopDialog = false; // 翻页后是否继续朗读
    /**
     * Seconds left on the speech shutdown timer. startReadTimer sets it and ReadTimerTask counts
     * it down on the Timer thread.
     */
    private int readTimerRemain = 0;
    /**
     * Chapter number of the last adjacent preload, or -1 when there has been none.
     * preloadAdjacentChapters compares against it to preload only in the reading direction.
     */
    private long lastPreloadChapter = -1L;
    /**
     * Index of the segment currently highlighted during speech, or -1. highlightSegment uses it to
     * skip work while the spoken position stays inside the same segment.
     */
    private int highlightIndex = -1;
    private TDReaderScreenAdvertView screenAdvertView;
    private TDReaderChapterAdvertView chapterAdvertView;
    private TDReaderChapterAdvertObserver chapterAdvertObserver;
    private TDReaderInsertAdvertView insertAdvertView;
    private TDReaderInsertPageAdvertObserver insertAdvertObserver;
    private TDReaderPortraitInsertAdvertView portraitInsertAdvertView;
    private TDReaderInsertPageAdvertObserver portraitInsertAdvertObserver;
    private TDReaderBottomAdvertView bottomAdvertView;
    private TDReaderBottomAdvertObserver bottomAdvertObserver;
    /**
     * Mirrors what the advert observers report. They decide whether speech is deferred, whether
     * page adverts count as showing, and whether the bottom layout changes visibility.
     */
    private boolean bottomAdvertShowing = false;
    private boolean chapterAdvertShowing = false;
    private boolean insertAdvertShowing = false;
    private ReadRemainDao readRemainDao;
    /**
     * Book ids that already got the read-time reminder in this activity. It is created lazily
     * together with readRemainDao in getReadRemain, so it stays null until the first database
     * lookup; memberChapterMap below works the same way through getMemberChapter.
     */
    private Map<String, Boolean> readRemainMap;
    private ReadMemberChapterDao memberChapterDao;
    private Map<String, Boolean> memberChapterMap;
    /**
     * Chapter number recorded for the bottom advert. initBottomAdvert and status 2 in
     * onBottomAdvertStatus set it, and handleChapterResponse puts it into the member-chapter route
     * URL.
     */
    private int bottomAdvertChapter = 0;
    /**
     * Marks chapter numbers at which the bottom advert reported status 2.
     */
    private SparseBooleanArray advertChapterMap = new SparseBooleanArray();
    /**
     * Round-robin source of insert advert intervals. prepareAdvertIntervals refills it from the
     * user configuration only when it is empty, and currentAdvertInterval is polled from it.
     */
    private Queue<AdvertConfigInfo.AdvertInterval> advertIntervalQueue = new LinkedList<>();
    private AdvertConfigInfo.AdvertInterval currentAdvertInterval = null;
    /**
     * Anchor, current position and carried-over offset of the insert advert interval count.
     * shouldShowInsertAdvert and updateAdvertChapter work on them; advertStartChapter -1 means
     * counting has not started.
     */
    private int advertStartChapter = -1;
    private int advertCurrentChapter = 0;
    private int advertChapterOffset = 0;
    /**
     * Set only through setTtsPlaying; isTtsBusy returns it, and a busy state blocks chapter
     * adverts and the flip-mode speech resume.
     */
    private boolean isTtsPlaying = false;
    /**
     * Holds the subscription of the 15-minute timed dialog from startPeriodicTask; onDestroy
     * disposes it and clears the field.
     */
    private Disposable chapterAdvertDisposable = null;
    /**
     * The remain widgets are consumed round robin from their queues: prepareRemainWidgets feeds
     * chapter adverts and prepareInsertRemainWidget feeds insert adverts, each refilling from
     * configuration when its queue runs empty.
     */
    private AdvertConfigInfo.RemainWidget remainWidget;
    private Queue<AdvertConfigInfo.RemainWidget> remainWidgetQueue = new LinkedList<>();
    private AdvertConfigInfo.RemainWidget insertRemainWidget;
    private Queue<AdvertConfigInfo.RemainWidget> insertRemainWidgetQueue = new LinkedList<>();

    /**
     * 视图高度变化并刷新页面监听器
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> updateBookViewHeight();

    /**
     * 系统亮度变化监听
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        // Registered in onCreate on the screen_brightness setting and unregistered in onDestroy.
        // Any system brightness change makes applyBrightness apply the book's own level again
        // unless it follows the system.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            applyBrightness();
        }
    };

    /**
     * 图书购买结果
     */
    private CallBackBookOrder bookOrderCallBack = new CallBackBookOrder() {
        @Override
        public ChapterInfo getChapterInfo() {
            return super.getChapterInfo();
        }

        @Override
        public void setChapterInfo(ChapterInfo info) {
            super.setChapterInfo(info);
        }

        // Open callback for chapter types 2 and 3, and for chapters routed through
        // handleChapterPaid or handleChapterLocked. Those paths return from loadChapterInternal
        // without their own completion, so this is where the isLoadingChapter busy flag is
        // released.
        @Override
        public Object callBack(Object result) {
            // Clearing this is what lets the next loadChapterInternal call through after a paid or
            // locked chapter was shown.
            isLoadingChapter = false;
            bookMenuController.autoExitOnCancel = false;
            if (!isFlipPageMode()) {
                refreshPageView(false);
            }
            // The chapter set by setChapterInfo in the paid or locked path decides whether the
            // free-period dialog follows.
            if (getChapterInfo() != null && getChapterInfo().getIsShowFreePeriodDialog() > 0) {
                CommonUtils.showFreePeriodDialog(BookActivity.this);
            }
            return null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setDisableChangeStatusColor(true);
        setHasDayNightView(false);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false); // 禁用阅读页滑动
        // Published before injection and view setup so code reached from onCreate, such as
        // requestRemote in loadDirectory, can use getInstance.
        sInstance = this;
        // Fills bookId, chapterNum, chapterId, chapterOffset and chapterTotalSize from the intent
        // extras; everything below that opens the book relies on these values.
        ARouter.getInstance().inject(this);
        // Needed for the two @Subscribe onEvent methods; onDestroy unregisters after
        // super.onDestroy.
        EventBus.getDefault().register(this);

        EventTracker.onEvent("reader_start");
        // Records the current screen height under real_activity_height, writing only when it
        // differs from the stored value.
        int height = PreferenceUtils.getInt("real_activity_height", 0);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        if (height != screenHeight) {
            PreferenceUtils.putInt("real_activity_height", screenHeight);
        }

        // SCREEN_OFF_TIMEOUT is in milliseconds. Keeping the original lets onStop restore it after
        // setKeepScreenOn has changed it.
        try { // 读取系统休眠时间
            screenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            Log.d("timeScreenOnSystem", "" + screenOffTimeout);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Day and week counters live under per-user keys, so switching accounts starts from that
        // user's totals.
        todayDate = PreferenceUtils.getString(PreferenceUtils.getUserKey("totalTimeDate"), "");
        weekStartTime = PreferenceUtils.getLong(PreferenceUtils.getUserKey("totalTimeWeekNew"), 0L);
        accumulatedTime = PreferenceUtils.getLong(PreferenceUtils.getUserKey("totalForDate"), 0L);
        weeklyReadSeconds = PreferenceUtils.getLong(PreferenceUtils.getUserKey("totalForWeek"), 0L);
        readTaskDialogShown = PreferenceUtils.getBoolean(PreferenceUtils.getUserKey("readTaskDialog"), false);

        networkInfo = CommonUtils.getNetworkInfo();
        // One receiver handles battery, connectivity and minute-tick broadcasts; each branch
        // checks for its own data or action.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    // Only battery broadcasts carry level and scale; the others give -1 and skip
                    // the update. Example: level 45 of scale 100 gives 45, then readerView is
                    // asked to redraw.
                    if (level >= 0 && scale > 0) {
                        sBatteryLevel = level * 100 / scale;
                        if (readerView != null) {
                            readerView.postInvalidate();
                        }
                    }

                    // On connectivity change, networkInfo is refreshed because loadDirectory and
                    // preloadChapters read it, and onNetworkChanged may stop speech.
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        ActionManager.getInstance().refresh();
                        networkInfo = CommonUtils.getNetworkInfo();
                        onNetworkChanged();
                    }

                    // ACTION_TIME_TICK arrives once a minute. It drives both the clock redraw and
                    // accumulateReadTime's 60-second steps.
                    if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                        try {
                            // The redraw is skipped during a page turn or while speaking;
                            // exceptions here do not stop the time accounting below.
                            if (!readerView.isTurning && !isTtsActive()) {
                                refreshPageView(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        accumulateReadTime();
                    }
                }
            }
        };

        readHistoryDao = new ReadingHistoryDao();
        // Battery, connectivity and minute-tick actions share one filter; onDestroy unregisters
        // the receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(batteryReceiver, intentFilter);

        loadVoteCount();
        // Order matters: initReaderView creates readerView and contentContainer, which
        // applyReaderSettings uses through switchPageMode, and initReaderComponents must run
        // before loadReadSettings because opening the book goes through readerController and
        // bookMenuController.
        initReaderView();
        applyReaderSettings();
        initReaderComponents();
        loadReadSettings(savedInstanceState);
        showPopMessage();
        ActionManager.getInstance().refresh();
        // Uses directoryLoader, which initReaderComponents created just above.
        loadDirectory(bookId);
        // redPacketHelper must exist before loadRedPacketsIndex, which asks it to load the index.
        prepareRedPacketHelpers();
        loadRedPacketsIndex(bookId);
        // Together with the two preference listeners, this is undone in onDestroy.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, settingsObserver);
        PreferenceUtils.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The user_vip_state file is watched so onSharedPreferenceChanged can switch back from
        // up-down paging when membership ends.
        SP.INSTANCE.getPreferences("user_vip_state").registerOnSharedPreferenceChangeListener(this);
        startPeriodicTask();
    }

    /**
     * 每15分钟触发一次弹窗检查
     */
    public void startPeriodicTask() {
        // The first tick arrives 15 minutes after subscribing, then every 15 minutes. observeOn
        // moves the dialog call to the main thread, and onDestroy disposes the subscription.
        chapterAdvertDisposable = Observable.interval(15L, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) tick -> onPeriodicTick(tick));
    }

    private void onPeriodicTick(Long tick) throws Exception {
        DialogHelper.showTimedDialog(this);
    }

    private void showPopMessage() {
        // The message for position 0 and the current username is shown only when no
        // PopMessageDialog is showing and the device is online.
        if (!PopMessageDialog.sShowing && CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            popMessageDao = new PopMessageDao();
            String username = ApplicationData.instance.getDataManager().getUserInfo().getUsername();
            PopMessageModel popMessageModel = popMessageDao.queryByPositionAndUser(0, username);
            if (popMessageModel != null) {
                new PopMessageDialog(this, popMessageModel).showDialog();
            }
        }
    }

    private void loadVoteCount() {
        // Vote counts load asynchronously; the page is redrawn only when counts arrive after the
        // first chapter has opened.
        ApiClient.getInstance().create(UserVoteApi.class).getVoteEntrance(bookId).compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<VotesInfo>(this) {
            @Override
            protected void onSuccess(VotesInfo votesInfo) {
                if (votesInfo != null) {
                    votesLoaded = true;
                    userVoteNum = votesInfo.getUserVoteNum();
                    bookMonthNum = votesInfo.getBookMonthNum();
                    if (!bookMenuController.autoExitOnCancel) {
                        refreshPageView(false);
                    }
                }
            }
        });
    }

    public void showVoteDialog(boolean hideStatusBar) {
        BookInfo bookInfo = readerController.getBookInfo();
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            CommonUtils.showToast("网络异常，请检查网络", false);
            return;
        }
        // The dialog needs the open chapter's id, so this runs only after readerController has a
        // chapter.
        VoteDialog voteDialog = new VoteDialog(this, bookInfo.getBookId(), readerController.getChapterInfo().getChapterId(),
                bookInfo.getBookName(), bookInfo.getBookCoverPicUrl(), false);
        voteDialog.setStatusBarEnabled(hideStatusBar);
        voteDialog.setVoteListener(new VoteDialog.VoteListener() {
            @Override
            public void onUserVoteChanged(int voteDelta) {
                // A vote moves counts from the user to the book, clamped at zero. Example: user 3,
                // book 10, delta 2 gives 1 and 12; delta 5 gives user 0 and book 15.
                userVoteNum = Math.max(0, userVoteNum - voteDelta);
                bookMonthNum = Math.max(0, bookMonthNum + voteDelta);
                refreshPageView(false);
            }

            @Override
            public void onVoteCountUpdated(int userVote, int bookMonth) {
                // Server-confirmed counts replace local ones; only the first such update marks
                // votes loaded and redraws.
                userVoteNum = Math.max(0, userVote);
                bookMonthNum = Math.max(0, bookMonth);
                if (!votesLoaded) {
                    votesLoaded = true;
                    refreshPageView(false);
                }
            }
        });
        voteDialog.show();
    }

    private void saveRedPaperBitmap(String bookId, RedPaperBitmapModel model) {
        // Nothing is cached for an empty book id or a missing model.
        if (TextUtils.isEmpty(bookId) || model == null) {
            return;
        }
        ErrorReport sealPicture = new ErrorReport();
        sealPicture.setUrl(model.getSealPic());
        ErrorReport openPicture = new ErrorReport();
        openPicture.setUrl(model.getOpenPic());
        // Both the sealed and opened images are queued for download before the database entry is
        // switched over.
        PictureCache.getInstance().enqueue(sealPicture);
        PictureCache.getInstance().enqueue(openPicture);

        RedPaperBitmapModel oldModel = redPaperDao.findActive(bookId);
        // Old image files are deleted only when an active model exists and differs from the new
        // one.
        if (!model.equals(oldModel) && oldModel != null) {
            // 删除旧的红包图片
            ErrorReport oldPicture = new ErrorReport();
            // One ErrorReport is reused: getFile follows the URL last set, so the URL is switched
            // between the two deletes.
            oldPicture.setUrl(oldModel.getSealPic());
            oldPicture.getFile().delete();
            oldPicture.setUrl(oldModel.getOpenPic());
            oldPicture.getFile().delete();
        }
        // The model is tagged with the book before saving, which is what findActive looks up
        // later.
        model.setBookId(bookId);
        redPaperDao.saveModel(model);
    }

    private void prepareRedPacketHelpers() {
        // The DAO and helper must exist before loadRedPacketsIndex and the red packet dialogs use
        // them.
        redPaperDao = new RedPaperBitmapDao();
        redPacketHelper = new RedPacketHelper();
        redPacketHelper.init(this);
    }

    private void loadRedPacketsIndex(String bookId) {
        // The index arrives asynchronously; until then checkChapterRedPacket returns early and
        // does not record lastRedPacketChapter.
        redPacketHelper.loadIndex(this, bookId, new RedPacketHelper.OnIndexLoadedListener() {
            @Override
            public void onLoaded(List<RedPacketsIndexModel> reds) {
                redPacketsIndexList = reds;
                redPacketsLoaded = true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Makes the next onResume skip reloadOrderChapter, because loadReadSettings below already
        // starts opening a chapter.
        fromNewIntent = true;
        setIntent(intent);
        // When the loaded book differs from the bookId field, its progress is saved and
        // isBookOpened reset before the new intent is read.
        if (readerController != null && readerController.getBookInfo() != null
                && !readerController.getBookInfo().getBookId().equals(bookId)) {
            isBookOpened = false;
            readHistoryDao.saveReadingProgress(readerController);
        }
        // The up-down view is marked not loaded so the next open loads it again.
        if (verticalReaderView != null) {
            verticalReaderView.setLoaded(false);
        }
        // Non-null extras are treated as a saved bundle, so new intents go through
        // restoreFromBundle; null extras lead to openBookFromIntent, which shows the read-fail
        // dialog for an intent without extras.
        loadReadSettings(intent.getExtras());
        super.onNewIntent(intent);
    }

    /**
     * 初始化阅读控件
     */
    private void initReaderView() {
        // The reader view is chosen once per activity from the shorter screen side.
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int minWidth = screenHeight < screenWidth ? screenHeight : screenWidth;
        // Example: a 720 x 1280 screen gives 720, which is at least 480, so CurlReaderView is
        // used; a 320 x 480 screen gives 320 and SlideReaderView.
        boolean isFlipMode = minWidth >= MIN_LAYOUT_WIDTH;
        if (isFlipMode) {
            readerView = new CurlReaderView(this);
        } else {
            readerView = new SlideReaderView(this);
        }
        // The container is built before setContentView and added to bookLayout once the layout is
        // inflated.
        contentContainer = new FrameLayout(this);
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        contentContainer.addView(readerView);

        if (isFlipMode) {
            // The overlay reads readerMetrics in draw; applyReaderSettings creates it right after
            // initReaderView in onCreate.
            coverOverlayView = new View(this) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    canvas.drawColor(readerMetrics.bgColor);
                    if (readerView.pageBitmap != null) {
                        canvas.drawBitmap(readerView.pageBitmap, 0.0F, 0.0F, null);
                    }
                }
            };
            contentContainer.addView(coverOverlayView);
        }

        // bookLayout and the advert layouts only exist after this inflation, so every findViewById
        // below depends on it.
        setContentView(R.layout.activity_book);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        bookLayout = (FrameLayout) findViewById(R.id.book_layout);
        bookAdvertLayout = (FrameLayout) findViewById(R.id.book_advert);
        insertPageAdvertLayout = (FrameLayout) findViewById(R.id.insert_page_advert);
        statusView = (TDStatusView) findViewById(R.id.status_view);
        toolbarView = (TDToolbarView) findViewById(R.id.toolbar);
        dayNightView = findViewById(R.id.day_night_view);
        screenAdvertView = (TDReaderScreenAdvertView) findViewById(R.id.view_screen_advert);
        advertLayout = findViewById(R.id.advert_layout);
        // Puts the reading container, with readerView and the overlay, into the inflated layout.
        bookLayout.addView(contentContainer);
        // All four advert views are created up front; initAdverts decides which of them get
        // observers.
        bottomAdvertView = new TDReaderBottomAdvertView(this);
        chapterAdvertView = new TDReaderChapterAdvertView(this);
        insertAdvertView = new TDReaderInsertAdvertView(this);
        portraitInsertAdvertView = new TDReaderPortraitInsertAdvertView(this);
        // Runs before the bottom advert view is attached, so it can initialise with the current
        // advert configuration.
        initAdverts();
        bookAdvertLayout.addView(bottomAdvertView);
        // Registered on readerView so height changes reach updateBookViewHeight; onDestroy removes
        // the listener.
        registerLayoutListener();

        // 初始化图书过期视图
        outOfDateView = View.inflate(this, R.layout.out_of_date, null);
        outOfDateMonkey = (ImageView) outOfDateView.findViewById(R.id.out_of_date_monkey);
        failRootView = outOfDateView.findViewById(R.id.fail_root);
        failRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EventTracker.onEvent("reader_freeend_continue");
                    if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                        // Retry only makes sense before the first successful open, while
                        // autoExitOnCancel is still set.
                        if (!isBookOpened && bookMenuController.autoExitOnCancel) {
                            openBookFromIntent();
                        }
                    } else {
                        CommonUtils.showToast("网络异常，请检查网络！", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        openDirectoryTv = (TextView) outOfDateView.findViewById(R.id.tv_open_directory);
        openDirectoryTv.getPaint().setFlags(8);
        openDirectoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent("reader_freeend_otherchapter");
                openDirectoryMark();
            }
        });

        outOfDateTv = (TextView) outOfDateView.findViewById(R.id.tv);
        outOfDateTv.getPaint().setFlags(8);
        outOfDateTv.getPaint().setAntiAlias(true);
        outOfDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDirectoryMark();
            }
        });
        outOfDateView.setVisibility(View.GONE);
        outOfDateFl = outOfDateView.findViewById(R.id.out_of_date_fl);
        outOfDateBtn = (Button) outOfDateView.findViewById(R.id.out_of_date_btn);
        outOfDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reopens the current chapter number with an empty id and offset 0, which goes
                    // to the local or remote path in openChapterByNum.
                    openChapterByNum(readerController.getChapterInfo().getChapterNum(), "", 0, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Added last, so it sits above the reader views in the container.
        contentContainer.addView(outOfDateView, -1, -1);
        // A no-op page callback until startSpeaking installs one that resumes speech after a page
        // turn.
        readerView.setPageCallback(new CallBackInterface() {
            @Override
            public Object callBack(Object returnValue) {
                return null;
            }
        });
    }

    private void registerLayoutListener() {
        // globalLayoutListener calls updateBookViewHeight on every layout pass of the reader view.
        readerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void updateBookViewHeight() {
        // Only paged mode lays out by height; the up-down view and early calls before settings
        // exist are skipped.
        if (readerView == null || bookSettings == null || readerMetrics == null || isFlipPageMode()) {
            return;
        }
        int height = readerView.getHeight();
        // Only after the first open and with the status bar shown is a real height change applied,
        // which avoids relayout on passes with an unchanged height.
        if (!bookMenuController.autoExitOnCancel && bookSettings.isStatebar() && height != bookViewHeight) {
            bookViewHeight = height;
            Logger.info("BookView height has change: " + bookViewHeight, new Object[0]);
            readerMetrics.updateLayout(bookSettings, bookViewHeight);
            refreshPageView(false);
        }
    }

    /**
     * 每分钟累计阅读时长（当日、本周）
     */
    private void accumulateReadTime() {
        // A minute counts when the screen is not paused, or when speech continues while paused.
        if (!isPaused || isTtsActive()) {
            try {
                // Chapters of type 2 or 3 add no time, and any exception while reading the current
                // page (no page yet) skips the minute.
                if (readerController.getCurrentPage().getChapterInfo().getChapterType() == 2) {
                    return;
                }
                if (readerController.getCurrentPage().getChapterInfo().getChapterType() == 3) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
            // readSeconds is the session counter that the red packet thresholds use.
            readSeconds += 60L;
            // Example: after the 10th counted minute readSeconds is 600, which is in the list, so
            // checkRedPacket runs if nextRedPacketGet is above 0; past 3600 no more checks happen.
            if (readSeconds <= 3600L && readTimeThresholds.contains(readSeconds)) {
                int nextCount = nextRedPacketGet;
                if (nextCount > 0) {
                    checkRedPacket();
                }
            }
            accumulatedTime += 60L;
            weeklyReadSeconds += 60L;
            // Same day: the total is written only while it is at most 3600 seconds, so from the
            // 61st minute (3660) the stored value stays at 3600 while the field keeps growing.
            if (CommonUtils.getTodayDate().equals(todayDate)) {
                if (accumulatedTime <= 3600L) {
                    PreferenceUtils.putValue(PreferenceUtils.getUserKey("totalForDate"), Long.valueOf(accumulatedTime));
                }
                // The flag is written once per user when the day's total reaches 1800 seconds.
                if (accumulatedTime >= 1800L && !readTaskDialogShown) {
                    readTaskDialogShown = true;
                    PreferenceUtils.putValue(PreferenceUtils.getUserKey("readTaskDialog"), Boolean.valueOf(true));
                }
            } else {
                // A new day restarts the total at this minute's 60 seconds and stores the new
                // date.
                accumulatedTime = 60L;
                todayDate = CommonUtils.getTodayDate();
                PreferenceUtils.putValue(PreferenceUtils.getUserKey("totalForDate"), Long.valueOf(accumulatedTime));
                PreferenceUtils.putString(PreferenceUtils.getUserKey("totalTimeDate"), todayDate);
            }
            // Inside the same week, totals up to 30000 seconds are stored. Otherwise a new week
            // start is taken and the total restarts at 60.
            if (CommonUtils.isThisWeek(weekStartTime)) {
                if (weeklyReadSeconds <= 30000L) {
                    PreferenceUtils.putValue(PreferenceUtils.getUserKey("totalForWeek"), Long.valueOf(weeklyReadSeconds));
                }
                return;
            }
            weekStartTime = CommonUtils.getWeekStart();
            weeklyReadSeconds = 60L;
            PreferenceUtils.putValue(PreferenceUtils.getUserKey("totalForWeek"), Long.valueOf(weeklyReadSeconds));
            PreferenceUtils.putValue(PreferenceUtils.getUserKey("totalTimeWeekNew"), Long.valueOf(weekStartTime));
        }
    }

    /**
     * 显示离线状态
     */
    public void showOfflineStatus() {
        // Shows the toolbar with an offline title over a faded status view, with the day-night
        // view shown in night mode.
        statusView.setBackgroundAlpha(80);
        dayNightView.setVisibility(getBookSettings().isNightMode() ? View.VISIBLE : View.GONE);
        toolbarView.setVisibility(View.VISIBLE);
        toolbarView.setTitle(getResources().getString(R.string.book_offline));
    }

    /**
     * 停止朗读并删除当前过期章节缓存
     */
    public void hideOutOfDateView() {
        // Speech is stopped only in paged mode when it was waiting for the next chapter.
        if (!isFlipPageMode() && needTopDialog) {
            stopTts(true);
        }
        try {
            // Deleting both the chapter file and its database row makes the next open of this
            // chapter fetch it again from the server.
            ChapterFileUtils.deleteChapter(readerController.getBookInfo().getBookId(), readerController.getChapterInfo().getChapterNum());
            new ChapterDao().deleteChapter(readerController.getBookInfo().getBookId(), readerController.getChapterInfo().getChapterNum());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the cache delete, whether or not that delete threw.
        bookMenuController.hideMenu(false);
    }

    public void postOutOfDateView(boolean isShow) {
        // Posted so it can be called from any thread; loadChapterInternal uses it to hide the
        // out-of-date page.
        uiHandler.post(() -> applyOutOfDateView(isShow));
    }

    private void applyOutOfDateView(boolean isShow) {
        if (isShow) {
            bookMenuController.hideMenu(false);
            try {
                outOfDateView.setVisibility(View.VISIBLE);
                // Without a BookInfo there is no directory to open, so the link is hidden.
                if (readerController != null && readerController.getBookInfo() == null) {
                    openDirectoryTv.setVisibility(View.GONE);
                } else {
                    openDirectoryTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (outOfDateView != null) {
            outOfDateView.setVisibility(View.GONE);
        }
        // With the reading status bar turned off and no full-screen popup, the status bar is shown
        // exactly while the out-of-date page is visible.
        if (!bookSettings.isStatebar() && !getReaderMenu().isFullScreenPopup()) {
            CommonUtils.setStatusBarVisible(this, outOfDateView.isShown());
        }
    }

    /**
     * 显示阅读过期的界面
     */
    public void showOutOfDateView(final boolean isShow) {
        // Posted to the main thread because chapter callbacks may call it from elsewhere.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    // Showing the page first drops the local copy of the current chapter and hides
                    // the menu.
                    hideOutOfDateView();
                    if (getBookSettings().isNightMode()) {
                        outOfDateFl.setBackgroundColor(-16777216);
                        outOfDateTv.setTextColor(Color.parseColor("#999999"));
                        outOfDateBtn.setBackgroundResource(R.drawable.btn_free_out_of_date_night);
                    } else {
                        outOfDateFl.setBackgroundColor(-1);
                        outOfDateTv.setTextColor(Color.parseColor("#333333"));
                    }
                    // With auto-buy enabled for this book, the current chapter is reopened at once
                    // while the page is shown.
                    if (readerController != null && readerController.getBookInfo() != null
                            && !TextUtils.isEmpty(readerController.getBookInfo().getBookId())
                            && PreferenceUtils.isAutoBuyNext(readerController.getBookInfo().getBookId())) {
                        openChapterByNum(readerController.getChapterInfo().getChapterNum(), "", 0, false, false);
                    }
                    if (outOfDateView != null) {
                        // The retry area is hidden here; only the out-of-date content shows.
                        failRootView.setVisibility(View.GONE);
                        outOfDateView.setVisibility(View.VISIBLE);
                    }
                } else if (outOfDateView != null) {
                    outOfDateView.setVisibility(View.GONE);
                }
                if (!bookSettings.isStatebar() && !getReaderMenu().isFullScreenPopup()) {
                    CommonUtils.setStatusBarVisible(BookActivity.this, outOfDateView.isShown());
                }
            }
        });
    }

    public synchronized void applyReaderSettings() {
        try {
            // Reused across calls so views holding it see the new settings.
            if (readerMetrics == null) {
                readerMetrics = new ReaderMetrics(this);
            }
            readerMetrics.density = getResources().getDisplayMetrics().density;

            // Settings are reloaded from preferences each time, so changes not yet saved in the
            // old bookSettings object are dropped.
            bookSettings = PreferenceUtils.loadBookSettings();

            // When the isOpenBookNightKey preference is on, night mode is switched off and theme
            // colours apply. Row 6 of THEME_COLORS is the night pair.
            if (PreferenceUtils.getBoolean("isOpenBookNightKey", PreferenceUtils.defaultOpenBookNight)) {
                bookSettings.setNightMode(false);
                int theme = bookSettings.getTheme();
                // Themes 0 to 4 take colours from THEME_COLORS; theme 5 and above use the custom
                // colours. Example: theme 2 uses row 2, theme 5 uses the custom font and
                // background.
                if (theme < 5) {
                    bookSettings.setFontColor(ThemeColors.THEME_COLORS[theme][1]);
                    bookSettings.setBgColor(ThemeColors.THEME_COLORS[theme][2]);
                } else {
                    bookSettings.setFontColor(bookSettings.getCustomFontColor());
                    bookSettings.setBgColor(bookSettings.getCustomBgColor());
                }
            } else if (bookSettings.isNightMode()) {
                bookSettings.setFontColor(ThemeColors.THEME_COLORS[6][1]); // 字色
                bookSettings.setBgColor(ThemeColors.THEME_COLORS[6][2]); // 底色
            } else {
                int theme = bookSettings.getTheme();
                if (theme < 5) {
                    bookSettings.setFontColor(ThemeColors.THEME_COLORS[theme][1]);
                    bookSettings.setBgColor(ThemeColors.THEME_COLORS[theme][2]);
                } else {
                    bookSettings.setFontColor(bookSettings.getCustomFontColor());
                    bookSettings.setBgColor(bookSettings.getCustomBgColor());
                }
            }

            // ApplicationData.debugEnabled is set to the opposite of the status bar setting.
            if (bookSettings.isStatebar()) {
                ApplicationData.debugEnabled = false;
            } else {
                ApplicationData.debugEnabled = true;
            }

            // Runs after the colour choice because brightness depends on the final night-mode
            // flag.
            applyBrightness();

            // 锁定竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // 控制屏幕休眠
            setKeepScreenOn(bookSettings.getKeepScreenOnTime() * 60 * 1000);

            // Runs before refreshPageMode so a non-member never gets the up-down view built for
            // flip model 2.
            checkFlipModeDowngrade();

            // The keep-screen time is applied just above as minutes times 60000 ms, and 0 asks for
            // a wake lock; refreshPageMode then rebuilds the page view for the current flip model.
            refreshPageMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshPageMode() {
        // Not a user-started switch, so a newly created up-down view is not put into switch mode.
        switchPageMode(false);
    }

    public void switchPageMode(boolean isSwitching) {
        // Flip model 2 selects the up-down view; any other value uses readerView.
        if (isFlipPageMode()) {
            EventTracker.onPageEvent("reader_pageTurning_ShangXia");
            // The up-down view is created only once; with a view already present this branch does
            // nothing.
            if (verticalReaderView == null) {
                verticalReaderView = new UpDownReaderView(this);
                verticalReaderView.setSwitchMode(isSwitching);
                // Inserted just below the last child so the out-of-date page stays on top.
                contentContainer.addView(verticalReaderView, contentContainer.getChildCount() - 1);
                if (readerController != null && readerController.getBookInfo() != null) {
                    try {
                        // The start key is the chapter id followed by "0"; any exception while
                        // building it is ignored.
                        verticalReaderView.setStartChapterKey(readerController.getChapterInfo().getChapterId() + "0");
                    } catch (Exception ignored) {
                    }
                    // The mode is already 2 and the view exists, so loadChapterInternal opens this
                    // chapter in the up-down view.
                    loadChapter(false, readerController.getBookInfo(), readerController.getChapterInfo());
                }
            }
        } else {
            // Leaving up-down mode: readerView is laid out for its height and its pages rebuilt
            // before a chapter is loaded into it.
            readerMetrics.updateLayout(bookSettings, readerView.getHeight());
            readerView.resetPages();
            readerView.setVisibility(View.VISIBLE);
            readerView.initPages();
            if (verticalReaderView != null) {
                if (readerController != null && readerController.getBookInfo() != null) {
                    // The chapter currently shown by the up-down view is taken before it is
                    // released, so reading continues in the paged view at the same chapter.
                    BookInfo bookInfo = verticalReaderView.getBookInfo();
                    loadChapter(false, bookInfo, bookInfo.getChapterInfo());
                }
                // The up-down view is released and removed after its chapter has been handed over.
                verticalReaderView.release();
                contentContainer.removeView(verticalReaderView);
                verticalReaderView = null;
            }
        }
    }

    /**
     * 非会员用户使用上下翻页模式时，自动恢复左右翻页模式
     */
    public void checkFlipModeDowngrade() {
        // Non-members with model 2 are moved to model 1.
        if (!isMember() && bookSettings.getFlipPageModel() == 2) {
            bookSettings.setFlipPageModel(1);
            // The change is written to preferences on the io scheduler.
            Observable.create((ObservableOnSubscribe<Object>) emitter -> saveBookSettings(emitter)).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    private void saveBookSettings(ObservableEmitter emitter) throws Exception {
        PreferenceUtils.saveBookSettings(bookSettings);
    }

    /**
     * 加载目录列表，本地无目录时从网络获取
     */
    private void loadDirectory(String bookId) {
        // directoryLoader calls onLoad and requestRemote; the local file check and parse happen
        // before any network request.
        directoryLoader.load(bookId, new DirectoryLoader.Callback() {
            @Override
            public void onLoad() {
                // Observable.just takes an already computed value, so FileUtils.exists runs on the
                // calling thread; only the filter and the request run on the io scheduler.
                directoryDisposable = Observable.just(Boolean.valueOf(FileUtils.exists(StoragePaths.getBooksDir() + bookId + "/",
                        CacheKeyUtils.md5("directorys"))))
                        .filter((Predicate<Boolean>) exists -> isDirectoryMissing(bookId, exists))
                        .doOnNext((Consumer<Boolean>) exists -> requestRemote())
                        .subscribeOn(Schedulers.io()).subscribe();
            }

            private boolean isDirectoryMissing(String id, Boolean exists) throws Exception {
                // An existing file is parsed into directoryList; a parse exception is printed and
                // leaves the list as parsed so far.
                if (exists) {
                    try {
                        directoryList = new BookDirectoryList();
                        JsonFileReader.read(directoryList, StoragePaths.getBooksDir() + id + "/" + CacheKeyUtils.md5("directorys"));
                    } catch (ThrowableException e) {
                        e.printStackTrace();
                    }
                }
                // Returns true (go remote) when the file is absent, the list is null or the list
                // is empty.
                return !exists || directoryList == null || directoryList.getList() == null
                        || directoryList.getList().size() <= 0;
            }

            @Override
            public void requestRemote() {
                // The remote directory is requested only while networkInfo reports a connection.
                if (networkInfo != null && networkInfo.isConnectToNetwork()) {
                    new BuyBookHelper().requestDirectory(sInstance, false, bookId, true, null, directoryLoader);
                }
            }
        });
    }

    private void applyBrightness() {
        // Night and day keep separate stored levels; following the system passes -1 to
        // setScreenBrightness instead of a level.
        if (bookSettings.isNightMode()) {
            if (bookSettings.isCheckFollowSystem()) {
                CommonUtils.setScreenBrightness(this, -1);
            } else {
                CommonUtils.setScreenBrightness(this, bookSettings.getBrightnessNight());
            }
        } else if (bookSettings.isCheckFollowSystem()) {
            CommonUtils.setScreenBrightness(this, -1);
        } else {
            CommonUtils.setScreenBrightness(this, bookSettings.getBrightness());
        }
    }

    public void initReaderComponents() {
        // The two controllers are created only once, but directoryLoader is replaced on every
        // call.
        if (bookMenuController == null) {
            bookMenuController = new BookMenuController(this);
        }
        if (readerController == null) {
            readerController = new ReaderController(this);
        }
        // loadDirectory and the remote open paths need this loader.
        directoryLoader = new DirectoryLoader();
    }

    /**
     * 从intent或保存的状态恢复阅读
     */
    private void loadReadSettings(Bundle savedInstanceState) {
        // Adverts from a previous book are hidden before opening.
        if (isBottomAdvertShowing()) {
            setBottomAdvertVisible(false);
        }
        resetAdverts();
        // Without a saved state the injected fields are used; otherwise the bundle decides what
        // opens.
        if (savedInstanceState == null) {
            openBookFromIntent();
        } else {
            // 异常情况恢复状态
            restoreFromBundle(savedInstanceState);
        }
    }

    /**
     * 从intent获取阅读相关信息
     */
    private void openBookFromIntent() {
        try {
            // No extras at all means there is nothing to open, so the read-fail dialog is shown.
            if (getIntent().getExtras() != null) {
                // Negative chapter numbers become 0, the cover.
                if (chapterNum < 1) {
                    chapterNum = 0;
                }
                // A book stored locally decides between the local and remote chapter paths;
                // otherwise only the id is known.
                BookInfo bookInfo = new BookDao().getBook(bookId);
                if (bookInfo != null) {
                    // 刷新书籍更新时间
                    BookUpdateManager.getInstance().updateTime(bookId, bookInfo.getUpdataChaperTime());
                    // A chapter file on disk is opened locally; otherwise it is requested from the
                    // server.
                    if (ChapterFileUtils.isChapterExists(bookId, chapterNum)) {
                        // The total from the route replaces the stored one only when it was given.
                        if (chapterTotalSize > 0) {
                            bookInfo.setChapterTotalSize(chapterTotalSize);
                        }
                        ChapterInfo chapterInfo = new ChapterDao().getChapter(bookId, chapterNum);
                        boolean isRestorePosition;
                        // A negative offset opens at 0 with isRestorePosition true; otherwise the
                        // given offset is used.
                        if (chapterOffset < 0) {
                            chapterInfo.setChapterOffset(0);
                            isRestorePosition = true;
                        } else {
                            chapterInfo.setChapterOffset(chapterOffset); // 恢复阅读位置
                            isRestorePosition = false;
                        }
                        // Member-free chapters drop their local copy and are fetched fresh.
                        if (isMemberFreeBook() && chapterInfo.isMemberFreeType()) {
                            loadChapterFresh(bookInfo, chapterNum, chapterId, chapterOffset, true, isRestorePosition, false);
                        } else {
                            loadChapter(isRestorePosition, bookInfo, chapterInfo);
                        }
                    } else {
                        // Without a local file, a minimal ChapterInfo with number and id is
                        // requested through BuyBookHelper.
                        ChapterInfo chapterInfo = new ChapterInfo();
                        chapterInfo.setChapterNum(chapterNum);
                        chapterInfo.setChapterId(chapterId);
                        boolean isRestorePosition;
                        if (chapterOffset < 0) {
                            chapterInfo.setChapterOffset(0);
                            isRestorePosition = true;
                        } else {
                            chapterInfo.setChapterOffset(chapterOffset);
                            isRestorePosition = false;
                        }
                        // The last argument is the book's auto-buy preference.
                        new BuyBookHelper().requestChapter(this, bookInfo, chapterInfo, bookMenuController.autoExitOnCancel, true,
                                isRestorePosition, PreferenceUtils.isAutoBuyNext(bookId));
                    }
                } else { // 远程访问打开图书
                    // Unknown book: a BookInfo holding only the id is requested remotely.
                    BookInfo remoteBook = new BookInfo();
                    remoteBook.setBookId(bookId);
                    ChapterInfo chapterInfo = new ChapterInfo();
                    chapterInfo.setChapterNum(chapterNum);
                    chapterInfo.setChapterId(chapterId);
                    boolean isRestorePosition;
                    if (chapterOffset < 0) {
                        chapterInfo.setChapterOffset(0);
                        isRestorePosition = true;
                    } else {
                        chapterInfo.setChapterOffset(chapterOffset);
                        isRestorePosition = false;
                    }
                    new BuyBookHelper().requestChapter(this, remoteBook, chapterInfo, bookMenuController.autoExitOnCancel, true,
                            isRestorePosition, PreferenceUtils.isAutoBuyNext(bookId));
                }
            } else {
                // Any exception while opening also ends at the read-fail dialog.
                bookMenuController.showReadFailDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bookMenuController.showReadFailDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Runs only when a page is current; the bundle then holds the book id, chapter number, id
        // and offset.
        try {
            Log.i("BookActivity", "onSaveInstanceState");
            BookInfo bookInfo = readerController.getBookInfo();
            // Without a current page no keys are written, so a later restore reads null and 0
            // values.
            if (readerController.getCurrentPage() != null) {
                ChapterInfo chapterInfo = readerController.getCurrentPage().getChapterInfo();
                outState.putString(KEY_BOOK_ID, bookInfo.getBookId());
                outState.putInt(KEY_CHAPTER_NUMBER, chapterInfo.getChapterNum());
                outState.putString(KEY_CHAPTER_ID, chapterInfo.getChapterId());
                // Offset rule: type 0 keeps its offset, type -1 saves 0, any other type saves -1,
                // which restore turns into offset 0 with isRestorePosition true.
                if (chapterInfo.getChapterType() == 0) {
                    outState.putInt(KEY_OFFSET, chapterInfo.getChapterOffset());
                } else if (-1 == chapterInfo.getChapterType()) {
                    outState.putInt(KEY_OFFSET, 0);
                } else {
                    outState.putInt(KEY_OFFSET, -1);
                }
            }
            // Settings are also stored so a restored activity loads them again.
            if (bookSettings != null) {
                PreferenceUtils.saveBookSettings(bookSettings);
            }
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异常情况恢复状态
     */
    private void restoreFromBundle(Bundle record) {
        try {
            // A null bundle shows the read-fail dialog.
            if (record != null) {
                String bookId = record.getString(KEY_BOOK_ID);
                BookInfo bookInfo = readerController.getBookInfo();
                // When another book is loaded, its history is saved with server sync first.
                if (bookInfo != null && !bookInfo.getBookId().equals(bookId)) {
                    try {
                        saveReadHistory(false, false, true, false, "");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // The chapterNum field is overwritten (isAdvertChapter uses it), while the chapter
                // id and offset stay in locals.
                chapterNum = record.getInt(KEY_CHAPTER_NUMBER);
                String chapterId = record.getString(KEY_CHAPTER_ID);
                int chapterOffset = record.getInt(KEY_OFFSET);
                // The three paths match openBookFromIntent, but the values come from the bundle.
                BookInfo storedBook = new BookDao().getBook(bookId);
                ChapterInfo chapterInfo;
                if (storedBook != null) {
                    if (ChapterFileUtils.isChapterExists(bookId, chapterNum)) {
                        chapterInfo = new ChapterDao().getChapter(bookId, chapterNum);
                        boolean isRestorePosition;
                        if (chapterOffset < 0) {
                            chapterInfo.setChapterOffset(0);
                            isRestorePosition = true;
                        } else {
                            chapterInfo.setChapterOffset(chapterOffset);
                            isRestorePosition = false;
                        }
                        if (isMemberFreeBook() && chapterInfo.isMemberFreeType()) {
                            loadChapterFresh(storedBook, chapterNum, chapterId, chapterOffset, true, isRestorePosition, false);
                        } else {
                            loadChapter(isRestorePosition, storedBook, chapterInfo);
                        }
                    } else {
                        chapterInfo = new ChapterInfo();
                        chapterInfo.setChapterNum(chapterNum);
                        chapterInfo.setChapterId(chapterId);
                        boolean isRestorePosition;
                        if (chapterOffset < 0) {
                            chapterInfo.setChapterOffset(0);
                            isRestorePosition = true;
                        } else {
                            chapterInfo.setChapterOffset(chapterOffset);
                            isRestorePosition = false;
                        }
                        new BuyBookHelper().requestChapter(this, storedBook, chapterInfo, bookMenuController.autoExitOnCancel, true,
                                isRestorePosition, PreferenceUtils.isAutoBuyNext(bookId));
                    }
                } else { // 远程访问打开图书
                    storedBook = new BookInfo();
                    storedBook.setBookId(bookId);
                    chapterInfo = new ChapterInfo();
                    chapterInfo.setChapterNum(chapterNum);
                    chapterInfo.setChapterId(chapterId);
                    boolean isRestorePosition;
                    if (chapterOffset < 0) {
                        chapterInfo.setChapterOffset(0);
                        isRestorePosition = true;
                    } else {
                        chapterInfo.setChapterOffset(chapterOffset);
                        isRestorePosition = false;
                    }
                    new BuyBookHelper().requestChapter(this, storedBook, chapterInfo, bookMenuController.autoExitOnCancel, true,
                            isRestorePosition, PreferenceUtils.isAutoBuyNext(bookId));
                }
                // Reset so preloadAdjacentChapters checks both neighbours of the restored chapter.
                lastPreloadChapter = -1L;
                if (readerController != null && readerController.getBookInfo() != null) {
                    // Runs only when readerController already has a BookInfo, whose total is
                    // passed as the upper bound.
                    preloadAdjacentChapters(storedBook, chapterInfo, readerController.getBookInfo().getChapterTotalSize(), true);
                }
            } else {
                bookMenuController.showReadFailDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bookMenuController.showReadFailDialog();
        }
    }

    public void loadChapter(boolean isRestorePosition, BookInfo bookInfo, ChapterInfo chapterInfo) {
        // Goes through loadChapterInternal with the opening loading dialog shown.
        loadChapterInternal(isRestorePosition, bookInfo, chapterInfo, true);
    }

    public void loadChapterInternal(final boolean isRestorePosition, final BookInfo bookInfo, final ChapterInfo chapterInfo,
                                    boolean isShowOpening) {
        // Only one chapter load runs at a time; a call while the flag is set returns without doing
        // anything.
        if (isLoadingChapter) {
            return;
        }
        // Cleared in the open callback, in the catch below, or for types 2 and 3 by
        // bookOrderCallBack.
        isLoadingChapter = true;
        // Recorded after the busy check, so reloadChapter refetches the chapter that is actually
        // being opened.
        currentChapter = chapterInfo;
        try {
            // handleChapterResponse passes false when a chapter header advert is shown instead.
            if (isShowOpening) {
                CommonUtils.showLoading(this, getString(R.string.book_activity_opening));
            }
            // Any out-of-date page from a previous chapter is hidden at once.
            postOutOfDateView(false);
            // Types 2 and 3 go to their own open paths with bookOrderCallBack and skip the free
            // check and the normal callback.
            if (chapterInfo.getChapterType() == 2) {
                handleChapterPaid(bookInfo, chapterInfo);
                CommonUtils.hideLoading();
                return;
            }
            if (chapterInfo.getChapterType() == 3) {
                handleChapterLocked(bookInfo, chapterInfo);
                CommonUtils.hideLoading();
                return;
            }

            // Free chapters of books that are not serial downloads get an asynchronous check that
            // decides isDelete; others hide the out-of-date page at once.
            if (!bookInfo.getSerialDownloadFlag() && chapterInfo.getIsFree() == 1) { // 检查章节是否被删除
                isCheckingFree = true;
                // Runs in parallel with the open call below; isCheckingFree tells the open
                // callback whether this check is still pending.
                new BuyBookHelper().checkChapterFree(this, bookInfo, chapterInfo, uiHandler, new CallBackInterface() {
                    @Override
                    public Object callBack(Object returnValue) {
                        isCheckingFree = false;
                        // A server answer decides directly: canRead 1 keeps the chapter. Without
                        // an answer, a non-free chapter is kept, and a free one is kept only while
                        // freeEndTime is later than now, for example ten minutes ahead.
                        if (returnValue != null) {
                            if (((ChapterCanRead) returnValue).getCanRead() == 1) {
                                chapterInfo.setDelete(false);
                            } else {
                                chapterInfo.setDelete(true);
                            }
                        } else if (chapterInfo.getIsFree() != 1) {
                            chapterInfo.setDelete(false);
                        } else {
                            ApplicationData.instance.getDataManager().getUserInfo();
                            if (chapterInfo.getIsFree() == 1 && chapterInfo.getFreeEndTime() > System.currentTimeMillis()) {
                                chapterInfo.setDelete(false);
                            } else {
                                chapterInfo.setDelete(true);
                            }
                        }

                        // Whichever of the two callbacks finishes last does the final UI step:
                        // this one runs it only when the open callback has already cleared
                        // isLoadingChapter.
                        if (!isLoadingChapter) {
                            try {
                                refreshPageView(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (chapterInfo.isDelete()) {
                                showOutOfDateView(true);
                            } else {
                                showOutOfDateView(false);
                                // Speech that waited for the next chapter resumes once the chapter
                                // is known to be readable.
                                if (!isFlipPageMode() && needTopDialog) {
                                    needTopDialog = false;
                                    speakCurrentPage();
                                }
                            }
                            CommonUtils.hideLoading();
                            // Preloading starts only after the chapter is confirmed readable and
                            // shown.
                            preloadNextChapter();
                        }
                        return returnValue;
                    }
                });
            } else {
                showOutOfDateView(false);
            }

            // Completion handler given to the open call; null means success, any other value is an
            // error object.
            CallBackInterface callback = new CallBackInterface() {
                @Override
                public Object callBack(final Object returnValue) {
                    // runOnUiThread runs the UI work on the main thread whichever thread reports
                    // back, immediately if already there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the first open, fresh book info is requested to sync the totals
                            // and membership checks.
                            if (bookMenuController.autoExitOnCancel) {
                                loadChapterWithCallback(bookInfo, chapterInfo);
                            }
                            // Advert observers are set up after a load, when the advert
                            // configuration is known.
                            initAdverts();
                            // Clearing the flag here lets the free-check callback see that opening
                            // has finished.
                            isLoadingChapter = false;
                            if (returnValue == null) {
                                try {
                                    getReaderMenu().updateChapterProgress();
                                    bookMenuController.autoExitOnCancel = false;
                                    isBookOpened = true;
                                    try {
                                        // The page's chapter number gives showBottomAdvert as
                                        // number != 0, so the cover hides the bottom advert.
                                        int chapterNum = getReaderPageManager().getCurrentPage().getChapterInfo().getChapterNum();
                                        if (!isFlipPageMode()) {
                                            refreshPageView(false);
                                            // The up-down view reports its own page changes
                                            // through the host callbacks, so this runs only in
                                            // paged mode.
                                            onPageChanged(chapterNum, chapterNum != 0);
                                        }
                                        // The read-time reminder is checked for every successful
                                        // open; exceptions here are ignored.
                                        checkReadRemain(getReaderPageManager().getBookInfo().getBookId(), (long) chapterNum);
                                    } catch (Exception ignored) {
                                    }
                                    // If the free check is still pending, its callback does the
                                    // final step instead.
                                    if (!isCheckingFree) {
                                        if (chapterInfo.isDelete()) {
                                            showOutOfDateView(true);
                                        } else {
                                            showOutOfDateView(false);
                                            if (!isFlipPageMode() && needTopDialog) {
                                                needTopDialog = false;
                                                speakCurrentPage();
                                            }
                                        }
                                        CommonUtils.hideLoading();
                                        preloadNextChapter();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CommonUtils.hideLoading();
                                    // A failure after a successful open call marks the book as not
                                    // opened and offers a retry.
                                    isBookOpened = false;
                                    bookMenuController.showLoadFailDialog(isRestorePosition, bookInfo, chapterInfo);
                                }
                            } else {
                                // A non-null result is a load error; the book stays not opened and
                                // the load-fail dialog is shown.
                                isBookOpened = false;
                                if (!(returnValue instanceof ChapterLoadError)) {
                                    boolean isParseError = returnValue instanceof ChapterParseError;
                                }
                                CommonUtils.hideLoading();
                                bookMenuController.showLoadFailDialog(isRestorePosition, bookInfo, chapterInfo);
                            }
                            // Runs for both success and failure; saveToBookList itself checks
                            // isBookOpened.
                            addDisposable(Observable.create((ObservableOnSubscribe<Object>) emitter -> saveToBookList(bookInfo, emitter)));
                        }

                        /**
                         * 已打开但不在书架上的书籍，加入书籍列表首位
                         */
                        private void saveToBookList(BookInfo book, ObservableEmitter emitter) throws Exception {
                            // Only an opened book that is not on the shelf is added.
                            try {
                                if (isBookOpened && !isBookOnShelf()) {
                                    BookDao dao = new BookDao();
                                    List<BookInfo> bookList = dao.getBooks();
                                    if (bookList == null) {
                                        bookList = new ArrayList<>();
                                    }
                                    // contains uses BookInfo.equals, so a book already in the list
                                    // is not added twice.
                                    if (!bookList.contains(book)) {
                                        bookList.add(0, book);
                                    }
                                    // Positions are renumbered after inserting at the front.
                                    // Example: [A, B] plus C gives [C, A, B] with positions 0, 1,
                                    // 2.
                                    for (int i = 0; i < bookList.size(); i++) {
                                        bookList.get(i).setPosition(i);
                                    }
                                    dao.saveBooks(bookList, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return null;
                }
            };

            // The type of the chapter the controller held before this open, compared below with
            // the type after openChapter.
            int chapterType = readerController.getChapterInfo().getChapterType();
            // In flip model 2 the up-down view opens the chapter; otherwise readerController does.
            if (isFlipPageMode() && verticalReaderView != null) {
                verticalReaderView.openChapter(bookInfo, chapterInfo, isRestorePosition, callback);
            } else {
                readerController.openChapter(bookInfo, chapterInfo, isRestorePosition, callback);
                try {
                    int nextChapterType = chapterInfo.getChapterType();
                    // Moving from a type-2 chapter to a type-0 one logs the chapter event.
                    if (chapterType == 2 && nextChapterType == 0) {
                        EventTracker.onEventWithParams("read_bid_chapterid",
                                BehaviorParams.INSTANCE.chapterParams(readerController.getBookInfo().getBookId(),
                                        readerController.getChapterInfo().getChapterId()));
                    }
                } catch (Exception e) {
                    Logger.info("跨章节打点错误");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBookOpened = false;
            CommonUtils.hideLoading();
            bookMenuController.showLoadFailDialog(isRestorePosition, bookInfo, chapterInfo);
            // Cleared after the fail dialog so a retry from the dialog can start a new load.
            isLoadingChapter = false;
        }
    }

    private void checkRedPacket() {
        // Nothing is requested before a chapter has opened.
        if (isBookOpened) {
            ApiClient.getInstance().create(RedPaperApi.class).getRedPaperGet().compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiSubscriber<ReadRedPaperGet>(this) {
                @Override
                protected void onSuccess(ReadRedPaperGet redPaperGet) {
                    if (redPaperGet == null) {
                        return;
                    }
                    // The server's next value decides whether later time thresholds ask again.
                    nextRedPacketGet = redPaperGet.getNextMayBeCanGet();
                    if (redPaperGet.getPacketid() != 0L) {
                        EventTracker.onEvent("reader_luckymoney_getdown");
                    }
                    // A packet id of 0 means there is nothing to show.
                    if (bookMenuController != null && redPaperGet.getPacketid() != 0L) {
                        Gson gson = new Gson();
                        String json = PreferenceUtils.getString("red_paper_bitmap");
                        // Image data cached as JSON in preferences; an empty string gives a null
                        // model.
                        RedPaperBitmapModel redPaperBitmapModel = !TextUtils.isEmpty(json)
                                ? gson.fromJson(json, RedPaperBitmapModel.class) : null;
                        bookMenuController.showRedPaper(BookActivity.this, redPaperGet.getPacketid(), redPaperBitmapModel);
                    }
                }
            });
        }
    }

    private void startRedPacketCheck() {
        // -1 tells checkChapterRedPacket to use the current chapter.
        checkChapterRedPacket(-1);
    }

    /**
     * 检查章节红包，-1表示当前章节
     */
    @Override
    public void checkChapterRedPacket(int number) {
        // Synchronized so concurrent callers do not both request the same chapter.
        synchronized (this) {
            // A repeated chapter or an empty index returns early; -1 passes this check and is
            // resolved below.
            if (number == lastRedPacketChapter || CommonUtils.isEmpty(redPacketsIndexList)) {
                return;
            }
            ChapterInfo chapterInfo = readerController.getCurrentPage().getChapterInfo();
            // No packets for chapters of type 2 or 3.
            if (chapterInfo == null || chapterInfo.getChapterType() == 2 || chapterInfo.getChapterType() == 3) {
                return;
            }
            // -1 is replaced by the current page's chapter number.
            if (number == -1) {
                number = readerController.getCurrentPage().getChapterInfo().getChapterNum();
            }
            // Catches a resolved -1 that matches the last chapter checked.
            if (number != lastRedPacketChapter) {
                // The chapter is remembered only once the index has loaded, so checks made before
                // loading can repeat later.
                if (redPacketsLoaded) {
                    lastRedPacketChapter = number;
                }
                // Every index entry for this chapter is visited: valid ones start a request and
                // stay, invalid ones are removed.
                Iterator<RedPacketsIndexModel> iterator = redPacketsIndexList.iterator();
                while (iterator.hasNext()) {
                    RedPacketsIndexModel model = iterator.next();
                    if (model.getChapterNum() == number) {
                        // Example: reading chapter 5 with a valid entry for 5 starts one request;
                        // a second call for 5 returns early at lastRedPacketChapter.
                        if (model.isValid()) {
                            ApiClient.getInstance().create(RedPaperApi.class)
                                    .getChapterRedPaperInfo(readerController.getBookInfo().getBookId(), number)
                                    .compose(RxSchedulers.applySchedulers()).subscribe(new ApiSubscriber<ReadRedPaperGet>(this) {
                                @Override
                                protected void onSuccess(ReadRedPaperGet redPaperGet) {
                                    if (redPaperGet == null) {
                                        return;
                                    }
                                    if (bookMenuController != null && redPaperGet.getPacketid() != 0L) {
                                        bookMenuController.showRedPaperDialog(BookActivity.this, redPaperGet.getPacketid(),
                                                redPaperDao.findActive(readerController.getChapterInfo().getBookID()), 1);
                                    }
                                }
                            });
                            // Valid entries stay in the index and the loop moves on.
                            continue;
                        }
                        // Invalid entries for this chapter are dropped so they are not checked
                        // again.
                        iterator.remove();
                    }
                }
            }
        }
    }

    public boolean isOutOfDateHidden() {
        // False when the view has not been created.
        return outOfDateView != null && outOfDateView.getVisibility() != View.VISIBLE;
    }

    /**
     * 正在显示阅读内容（过期页未显示），此时状态栏按阅读设置显示或隐藏，同 resumeStatusBar
     */
    public boolean isReadingMode() {
        return bookSettings != null && isOutOfDateHidden();
    }

    public void removeKeyViewSafely() {
        // Posted to the UI thread, so callers on other threads can remove the overlay.
        if (coverOverlayView != null) {
            runOnUiThread(() -> removeKeyView());
        }
    }

    private void removeKeyView() {
        // Cleared after removal so the method can be called more than once.
        if (coverOverlayView != null) {
            contentContainer.removeView(coverOverlayView);
            coverOverlayView = null;
        }
    }

    private void resumeStatusBar() {
        // The status bar follows the reading setting only while the out-of-date page is hidden.
        if (bookSettings != null && isOutOfDateHidden()) {
            CommonUtils.setStatusBarVisible(this, bookSettings.isStatebar());
        }
    }

    @Override
    protected void onResume() {
        // Status bar first, so returning from other screens restores the reading setting.
        resumeStatusBar();
        ReaderDurationModule.INSTANCE.onResume(1);
        EventBus.getDefault().post("event_share_closspd");
        // Minutes are turned into milliseconds for setKeepScreenOn, for example 5 minutes gives
        // 300000; 0 asks for a wake lock.
        if (bookSettings != null) {
            setKeepScreenOn(bookSettings.getKeepScreenOnTime() * 60 * 1000);
        }
        if (readerView != null) {
            readerView.onResume();
        }
        // After onNewIntent the chapter is already being opened, so the paid-chapter reload is
        // skipped once.
        if (!fromNewIntent) {
            reloadOrderChapter();
        }
        fromNewIntent = false;
        sNeedRefresh = false;
        // Screen adverts resume for chapter-advert-mode users; bottom adverts resume for the
        // others.
        if (isAdvertEnabled()) {
            if (screenAdvertView != null && isMemberUser()) {
                screenAdvertView.onResume();
            }
            if (bottomAdvertView != null && isAdvertEnabled() && !isMemberUser()) {
                bottomAdvertView.resume();
            }
            if (chapterAdvertView != null) {
                chapterAdvertView.resume();
            }
            if (insertAdvertView != null) {
                insertAdvertView.resume();
            }
            if (portraitInsertAdvertView != null) {
                portraitInsertAdvertView.resume();
            }
        }
        // Cleared before super.onResume so minute ticks count again.
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The duration module is told whether speech continues while paused.
        ReaderDurationModule.INSTANCE.onPause(ttsEngine != null && ttsEngine.isSpeaking());
        isPaused = true;
        // The menu is hidden before progress is saved.
        bookMenuController.hideMenu(false);
        try {
            if (readerView != null) {
                readerView.onPause();
            }
            // A shelf book saves progress unless exitBook is closing, since exitBook saves it
            // itself.
            if (isBookOnShelf()) {
                if (!isClosing) {
                    readHistoryDao.saveReadingProgress(readerController);
                    saveReadHistory(false, false, false, false, "");
                }
            } else if (bookMenuController.addToShelfChoice) {
                // A book not on the shelf is saved only when the user chose to add it.
                readHistoryDao.saveReadingProgress(readerController);
                saveReadHistory(false, false, false, false, "");
            }
            if (isAdvertEnabled() && bottomAdvertView != null && !isMemberUser()) {
                bottomAdvertView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.cancelToast();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The system timeout from onCreate is restored; setKeepScreenOn also releases any wake
        // lock.
        setKeepScreenOn(screenOffTimeout);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Speech stops before progress is saved so the saved page is not moved afterwards.
        ReaderDurationModule.INSTANCE.onDestroy();
        stopTts(true);
        // Progress is saved only for a book that actually opened, and the reading history screen
        // is told to refresh.
        if (isBookOpened) {
            readHistoryDao.saveReadingProgress(readerController);
            EventBus.getDefault().post("event_refresh_readhistory");
        }
        directoryList = null;
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (bookSettings != null) {
            PreferenceUtils.saveBookSettings(bookSettings);
        }
        CommonUtils.hideLoading();
        // The shutdown timer is cancelled so its thread does not call into the destroyed activity.
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
        try {
            // The wake lock and layout listener are released before the reader view recycles its
            // bitmaps.
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (readerView != null) {
                // removeOnGlobalLayoutListener needs API 16, hence the version check.
                if (CommonUtils.isJellyBeanOrLater()) {
                    readerView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
                readerView.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (verticalReaderView != null) {
            verticalReaderView.release();
            verticalReaderView = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only a finishing instance is cleared, so a newer reader that already replaced sInstance
        // keeps it.
        if (sInstance != null && sInstance.isFinishing()) {
            sInstance = null;
        }
        if (settingsObserver != null) {
            getContentResolver().unregisterContentObserver(settingsObserver);
        }
        if (ttsEngine != null) {
            ttsEngine.release(); // 关闭语音引擎
        }
        if (buyHelper != null) { // 关闭购买帮助类异步任务
            buyHelper.cancel();
        }
        // Drops pending out-of-date posts, auto flip and other runnables on uiHandler.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (directoryDisposable != null && !directoryDisposable.isDisposed()) {
            directoryDisposable.dispose();
        }
        if (directoryLoader != null) {
            directoryLoader.release();
        }
        // Observers are unregistered before their advert views are removed and destroyed.
        if (bottomAdvertObserver != null) {
            bottomAdvertObserver.unRegisterAdvertObserver();
        }
        if (chapterAdvertObserver != null) {
            chapterAdvertObserver.unRegisterAdvertObserver();
        }
        // Each advert view is detached from bookAdvertLayout before onDestroy.
        if (bottomAdvertView != null) {
            bookAdvertLayout.removeView(bottomAdvertView);
            bottomAdvertView.onDestroy();
        }
        if (chapterAdvertView != null) {
            bookAdvertLayout.removeView(chapterAdvertView);
            chapterAdvertView.onDestroy();
        }
        if (insertAdvertView != null) {
            bookAdvertLayout.removeView(insertAdvertView);
            insertAdvertView.onDestroy();
        }
        if (portraitInsertAdvertView != null) {
            bookAdvertLayout.removeView(portraitInsertAdvertView);
            portraitInsertAdvertView.onDestroy();
        }
        if (screenAdvertView != null) {
            screenAdvertView.onDestroy();
        }
        if (bookMenuController != null) {
            bookMenuController.clearMessages();
        }
        // Stops the 15-minute timed dialog stream started in onCreate.
        chapterAdvertDisposable.dispose();
        chapterAdvertDisposable = null;
        // Both preference listeners from onCreate are removed.
        PreferenceUtils.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        SP.INSTANCE.getPreferences("user_vip_state").unregisterOnSharedPreferenceChangeListener(this);
        // Called near the end of teardown, after the listeners are removed.
        KeyboardUtil.fixInputMethodLeak(this);
        if (readerView != null) {
            readerView.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // String events from EventBus, delivered on the main thread.
        if (TextUtils.equals("event_recharge_finish_h5", event)) { // 充值完成
            if (isFlipPageMode()) {
                if (verticalReaderView != null) {
                    verticalReaderView.onRechargeFinished();
                }
            } else if (readerView != null) {
                readerView.onRechargeFinished();
            }
        } else if (TextUtils.equals("event_book_order_reload", event)) {
            // A finished order reopens the paid chapter through reloadOrderChapter.
            reloadOrderChapter();
        } else if (TextUtils.equals("gone_book_ad", event)) { // 隐藏广告
            // Hiding adverts and a login rebind both run resetAdverts, which hides only adverts
            // that are now disabled.
            resetAdverts();
        } else if (TextUtils.equals("event_bind_login_refresh", event)) {
            resetAdverts();
        } else if (TextUtils.equals("event_upanddown_cancleauto", event)) {
            // Cancels the auto flip started with startAutoFlip.
            stopAutoFlip();
        } else if (TextUtils.equals("event_read_get_member", event)) {
            DialogHelper.showMemberDialog(this);
        }
    }

    public boolean isBookOnShelf() {
        int index;
        // With no BookInfo, or any exception, the index is -1 and the book counts as not on the
        // shelf.
        try {
            BookInfo bookInfo = readerController.getBookInfo();
            index = bookInfo != null ? ShelfManager.getInstance().getBookIndex(bookInfo.getBookId()) : -1;
        } catch (Exception e) {
            e.printStackTrace();
            index = -1;
        }
        // ShelfManager returns -1 for a book not on the shelf.
        return index != -1;
    }

    /**
     * 保持屏幕常亮控制，0表示常亮
     */
    @Override
    public void setKeepScreenOn(int screenOnTime) {
        // A value of 0 means keep the screen on through a wake lock; any other value is written as
        // the system timeout in milliseconds.
        try {
            Log.d("keepScreenOnTime", "" + screenOnTime);
            // Any held lock is released first, so at most one is held.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            // Writing the system timeout needs permission; a failure is caught and printed.
            if (screenOnTime != 0) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOnTime);
            } else {
                // A bright wake lock keeps the screen on until the next call or onDestroy.
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bookreader");
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按给定记录打开书籍章节
     */
    public void openBookFromBundle(Bundle record) {
        // A null record does nothing.
        if (record != null) {
            try {
                // Adverts are reset before any chapter opens.
                resetAdverts();
                String bookId = record.getString(KEY_BOOK_ID);
                int chapterNum = record.getInt(KEY_CHAPTER_NUMBER);
                String chapterId = record.getString(KEY_CHAPTER_ID);
                int chapterOffset = record.getInt(KEY_OFFSET);
                int totalSize = record.getInt(KEY_CHAPTER_SIZE);
                BookInfo bookInfo = readerController.getBookInfo();
                // Same book: the stored offset is used as given, with no negative-offset handling
                // and isRestorePosition false.
                if (bookInfo != null && bookId.equals(bookInfo.getBookId())) {
                    if (ChapterFileUtils.isChapterExists(bookId, chapterNum)) {
                        ChapterInfo chapterInfo = new ChapterDao().getChapter(bookId, chapterNum);
                        // Applies the bundle offset to the locally stored chapter.
                        chapterInfo.setChapterOffset(chapterOffset);
                        loadChapter(false, bookInfo, chapterInfo);
                    } else {
                        ChapterInfo chapterInfo = new ChapterInfo();
                        chapterInfo.setChapterNum(chapterNum);
                        chapterInfo.setChapterId(chapterId);
                        chapterInfo.setChapterOffset(chapterOffset);
                        new BuyBookHelper().requestChapter(this, bookInfo, chapterInfo, bookMenuController.autoExitOnCancel, true,
                                false, PreferenceUtils.isAutoBuyNext(bookId));
                    }
                } else {
                    // A different book hides the bottom advert first.
                    setBottomAdvertVisible(false);
                    BookInfo storedBook = new BookDao().getBook(bookId);
                    if (storedBook != null) {
                        if (ChapterFileUtils.isChapterExists(bookId, chapterNum)) {
                            if (totalSize > 0) {
                                storedBook.setChapterTotalSize(totalSize);
                            }
                            ChapterInfo chapterInfo = new ChapterDao().getChapter(bookId, chapterNum);
                            chapterInfo.setChapterOffset(chapterOffset);
                            loadChapter(false, storedBook, chapterInfo);
                        } else {
                            ChapterInfo chapterInfo = new ChapterInfo();
                            chapterInfo.setChapterNum(chapterNum);
                            chapterInfo.setChapterId(chapterId);
                            chapterInfo.setChapterOffset(chapterOffset);
                            new BuyBookHelper().requestChapter(this, storedBook, chapterInfo, bookMenuController.autoExitOnCancel,
                                    true, false, PreferenceUtils.isAutoBuyNext(bookId));
                        }
                    } else { // 远程访问书籍
                        BookInfo remoteBook = new BookInfo();
                        remoteBook.setBookId(bookId);
                        ChapterInfo chapterInfo = new ChapterInfo();
                        chapterInfo.setChapterNum(chapterNum);
                        chapterInfo.setChapterId(chapterId);
                        chapterInfo.setChapterOffset(chapterOffset);
                        // For an unknown book the directory is requested alongside the chapter.
                        new BuyBookHelper().requestDirectory(this, false, bookId, true, null, directoryLoader);
                        new BuyBookHelper().requestChapter(this, remoteBook, chapterInfo, bookMenuController.autoExitOnCancel,
                                true, false, PreferenceUtils.isAutoBuyNext(bookId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bookMenuController.showReadFailDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open brightness popup takes the key first.
        if (bookMenuController.hideBrightnessPopup()) {
            return true;
        }
        // In up-down mode the list view handles keys before readerView.
        if (isFlipPageMode() && verticalReaderView.getListView().onKeyDown(keyCode, event)) {
            return true;
        }
        // Otherwise readerView decides whether the key is consumed.
        return readerView.onKey(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up follows the same order, without the popup check.
        if (isFlipPageMode() && verticalReaderView.getListView().onKeyUp(keyCode, event)) {
            return true;
        }
        return readerView.onKey(keyCode, event);
    }

    /**
     * 保存阅读记录
     */
    public void saveReadHistory(boolean isContentShown, boolean isShowToast, boolean shouldSynServer, boolean isLocalProtocol,
                                String localUrl) {
        try {
            // The current page decides what is saved.
            PageInfo curBlockInfo = readerController.getCurrentPage();
            // Nothing is saved without a page, or for chapter types 2 and 3.
            if (curBlockInfo == null || curBlockInfo.getChapterInfo() == null
                    || curBlockInfo.getChapterInfo().getChapterType() == 2 || curBlockInfo.getChapterInfo().getChapterType() == 3) {
                return;
            }
            if (isLocalProtocol && curBlockInfo == null && !isBookOnShelf()) {
                new BuyBookHelper().openLocalBook(this, localUrl, false, null);
            }
            if (curBlockInfo != null) {
                // Chapter 0 saves the cover chapter with empty text at offset 0.
                if (curBlockInfo.getChapterInfo().getChapterNum() == 0) {
                    saveBookToShelf(isContentShown, isShowToast, shouldSynServer, "", 0, new BookDao(),
                            readerController.getBookInfo(), ChapterInfo.getBookCover());
                    return;
                }
                // The first line of the page becomes the preview text.
                String content = curBlockInfo.getLine(0).toString();
                int chapterOffset = curBlockInfo.getChapterInfo().getChapterOffset();
                // A page offset of -1 saves nothing.
                if (content != null && chapterOffset != -1) {
                    BookDao bookDao = new BookDao();
                    BookInfo bookInfo = new BookInfo(readerController.getBookInfo());
                    ChapterInfo chapterInfo = new ChapterInfo(curBlockInfo.getChapterInfo());
                    // Type -1 reloads the chapter from the database and saves placeholder text at
                    // offset 0; type 1 does the same at offset -1.
                    if (-1 == chapterInfo.getChapterType()) {
                        chapterInfo = new ChapterDao().getChapter(bookInfo.getBookId(), chapterInfo.getChapterNum());
                        if (chapterInfo == null) {
                            return;
                        }
                        content = "继续阅读精彩内容";
                        chapterOffset = 0;
                    } else if (1 == chapterInfo.getChapterType()) {
                        // A missing database row ends the save.
                        chapterInfo = new ChapterDao().getChapter(bookInfo.getBookId(), chapterInfo.getChapterNum());
                        if (chapterInfo == null) {
                            return;
                        }
                        content = "继续阅读精彩内容";
                        chapterOffset = -1;
                    }
                    // Other types save the page text and offset as they are.
                    saveBookToShelf(isContentShown, isShowToast, shouldSynServer, content, chapterOffset, bookDao, bookInfo,
                            chapterInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveBookToShelf(boolean isContentShown, boolean isShowToast, boolean shouldSynServer, String content,
                                 int chapterOffset, BookDao bookDao, BookInfo bookInfo, ChapterInfo chapterInfo) {
        // Download fields are copied from the stored record so saving does not overwrite them.
        BookInfo tempBookInfo = bookDao.getBook(bookInfo.getBookId());
        if (tempBookInfo != null) {
            bookInfo.setBookDownloadUrl(tempBookInfo.getBookDownloadUrl());
            bookInfo.setBookDownloadSize(tempBookInfo.getBookDownloadSize());
            bookInfo.setDownloadFinishFlag(tempBookInfo.getDownloadFinishFlag());
            bookInfo.setSerialDownloadFlag(tempBookInfo.getSerialDownloadFlag());
            bookInfo.setBookDownloadPercent(tempBookInfo.getBookDownloadPercent());
        }
        // Preview text, offset, timestamp and chapter are attached before saving.
        bookInfo.setLineText(content);
        chapterInfo.setChapterOffset(chapterOffset);
        bookInfo.setTimeStamp(CommonUtils.getTimeStamp());
        bookInfo.setChapterInfo(chapterInfo);
        // With sync, ShelfManager handles the book; otherwise only the local record is replaced.
        if (shouldSynServer) {
            ShelfManager.getInstance().syncBook(bookInfo);
        } else {
            List<BookInfo> bookList = new ArrayList<>();
            bookList.add(bookInfo);
            bookDao.saveBooks(bookList, true);
        }
        // The added-to-shelf toast appears only when both flags are set.
        if (isContentShown && isShowToast) {
            CommonUtils.showToast("《" + bookInfo.getBookName() + "》" + getString(R.string.book_shelf_add_success), false);
        }
    }

    @Override
    public void onClickBack(View v) {
        // Back goes through exitBook, so shelf and progress handling run.
        exitBook();
    }

    /**
     * 关闭书籍
     */
    public void exitBook() {
        try {
            // Tells onPause that exitBook is saving.
            isClosing = true;
            // When adding to the shelf, a toast is shown only if the book was not on it yet.
            if (bookMenuController.addToShelfChoice) {
                if (isBookOnShelf()) {
                    saveReadHistory(true, false, true, false, "");
                } else {
                    saveReadHistory(true, true, true, false, "");
                }
            } else if (readerController != null) {
                // Without the add choice, a stored book is removed and its files deleted.
                BookInfo bookInfo = readerController.getBookInfo();
                if (bookInfo != null) {
                    BookDao dao = new BookDao();
                    List<BookInfo> bookList = dao.getBooks();
                    // Removal relies on BookInfo.equals; the rest are renumbered from 0.
                    if (bookList != null && bookList.size() > 0 && bookList.contains(bookInfo)) {
                        // Deletes the book's chapter files.
                        ChapterFileUtils.deleteBook(bookInfo.getBookId());
                        bookList.remove(bookInfo);
                        for (int i = 0; i < bookList.size(); i++) {
                            bookList.get(i).setPosition(i);
                        }
                        dao.saveBooks(bookList, true);
                    }
                }
            }
            // Reset on exit.
            ApplicationData.debugEnabled = false;
            if (readerView != null) {
                readerView.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finish runs even when saving threw.
            finish();
        }
    }

    /**
     * 更新书籍配置
     */
    public void onSettingsChanged() {
        // Settings are saved before applyReaderSettings reloads them from preferences.
        PreferenceUtils.saveBookSettings(bookSettings);
        // Re-applies colours, brightness, orientation, keep-on and page mode.
        applyReaderSettings();
        // A 200 ms delay applies in chapter-advert mode, otherwise none.
        int delayMillis = isAdvertEnabled() && isMemberUser() ? 200 : 0;
        // The delayed full refresh runs after the layout has settled.
        readerView.postDelayed(() -> applyReaderSettingsDelayed(), delayMillis);
        CommonUtils.showToast(getString(R.string.menu_book_setting_change_successful), false);
    }

    private void applyReaderSettingsDelayed() {
        try {
            // A full refresh; exceptions are printed.
            readerView.refresh(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉书签操作：添加或删除书签，否则切换到下一章
     */
    public void onBookmarkPull(boolean isBookmark) {
        // A pull on the bookmark area toggles the bookmark; any other pull starts the next-chapter
        // animation.
        if (isBookmark) {
            readerView.pullHandled = true;
            // The page's bookmark state picks remove or add.
            if (readerController.getCurrentPage().hasBookmark()) {
                EventTracker.onEvent("reader_menu_PullDeletelBookmark");
                readerController.setBookmark(true); // 取消书签
                menuPending = false;
            } else {
                EventTracker.onEvent("reader_menu_pulladdbookmark");
                readerController.setBookmark(false); // 添加书签
                menuPending = false;
            }
            refreshPageView(false);
        } else {
            readerView.pullHandled = true;
            // pullHandled tells the view this pull was consumed.
            readerView.startNextChapterAnimation();
            menuPending = false;
        }
    }

    public void openDirectoryMark() {
        // Chapter details are added only when a page is current.
        Bundle bundle = new Bundle();
        bundle.putString("bookName", readerController.getBookInfo().getBookName());
        bundle.putString("bookId", readerController.getBookInfo().getBookId());
        if (readerController.getCurrentPage() != null) {
            try {
                bundle.putInt("chapterNum", readerController.getCurrentPage().getChapterInfo().getChapterNum());
                bundle.putString("chapterName", readerController.getCurrentPage().getChapterInfo().getChapterName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Night uses theme 6. Day themes of 6 and above become 0, for example 7 gives 0.
        int themeNum = 6;
        if (!bookSettings.isNightMode()) {
            themeNum = bookSettings.getTheme();
            if (themeNum >= 6) {
                themeNum = 0;
            }
        }
        bundle.putInt("themeNum", themeNum);
        // Marks the directory screen as opened from the reader.
        bundle.putBoolean("isFromBookActivity", true);
        Intent intent = new Intent(this, MyDirMarkActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 根据章节序号打开章节，序号0为封面
     */
    public void openChapterByNum(int number, String chapterId, int paragraphOffset, boolean isShow, boolean isUnknown) {
        // Negative numbers toast, 0 opens the cover.
        if (number < 1) {
            if (number == 0) {
                loadChapter(isUnknown, readerController.getBookInfo(), ChapterInfo.getBookCover());
                return;
            }
            CommonUtils.showToast(getString(R.string.book_activity_first_page), false);
            return;
        }
        // Without book info nothing can be opened.
        BookInfo bookInfo = readerController.getBookInfo();
        if (bookInfo == null) {
            Logger.error("Book info is null, this is illegal operation, so return.");
            return;
        }
        // A local file opens locally; otherwise it is requested remotely.
        if (ChapterFileUtils.isChapterExists(bookInfo.getBookId(), number)) {
            ChapterInfo chapterInfo = new ChapterDao().getChapter(bookInfo.getBookId(), number);
            // Member-free chapters are fetched fresh.
            if (isMemberFreeBook() && chapterInfo.isMemberFreeType()) {
                loadChapterFresh(bookInfo, number, chapterId, paragraphOffset, isShow, isUnknown, false);
            } else {
                loadChapter(isUnknown, bookInfo, chapterInfo);
            }
        } else {
            // The remote request carries readerView's flip-advert flag.
            loadChapterRemote(bookInfo, number, chapterId, paragraphOffset, isShow, isUnknown, readerView.isFlipAdvert());
        }
    }

    private void loadChapterRemote(BookInfo bookInfo, int number, String chapterId, int paragraphOffset, boolean isShow,
                                   boolean isUnknown, boolean isAdvert) {
        // The request carries only number, id and the advert flag.
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterNum(number);
        chapterInfo.setChapterId(chapterId);
        chapterInfo.setFlipAdvert(isAdvert);
        // The auto-buy preference is passed per book.
        new BuyBookHelper().requestChapter(this, bookInfo, chapterInfo, bookMenuController.autoExitOnCancel, isShow, isUnknown,
                PreferenceUtils.isAutoBuyNext(bookInfo.getBookId()));
    }

    /**
     * 重新从网络获取正在打开的章节（本地文件已标记出错）
     */
    public void reloadChapter(boolean isShow) {
        // Refetches the chapter last given to loadChapterInternal at offset 0.
        BookInfo bookInfo = readerController.getBookInfo();
        if (bookInfo != null && currentChapter != null) {
            loadChapterRemote(bookInfo, currentChapter.getChapterNum(), currentChapter.getChapterId(), 0, isShow, false,
                    false);
        }
    }

    /**
     * 删除本地章节后重新从网络获取
     */
    private void loadChapterFresh(BookInfo bookInfo, int number, String chapterId, int paragraphOffset, boolean isShow,
                                  boolean isUnknown, boolean isAdvert) {
        // The cache is removed before the remote request, so the reply replaces it.
        ChapterFileUtils.deleteChapter(bookInfo.getBookId(), number);
        new ChapterDao().deleteChapter(bookInfo.getBookId(), number);
        loadChapterRemote(bookInfo, number, chapterId, paragraphOffset, isShow, isUnknown, isAdvert);
    }

    /**
     * 根据服务器返回数据分情况处理
     */
    public void handleChapterResponse(TextResponseInfo responseInfo, boolean isShowToast) {
        // No response info goes to the locked path.
        ResponseInfo response = responseInfo.getResponseInfo();
        // This includes the case where the request produced no response.
        if (response == null) {
            handleChapterLocked(responseInfo.getBookInfo(), responseInfo.getChapterInfo());
            return;
        }
        // Status codes pick the path; unknown statuses do nothing.
        switch (response.getStatus()) {
            case 100: {
                // The chapter header advert shows only when isShowToast is set and the interval
                // matches; then the loading dialog is skipped.
                boolean showAdvert = isShowToast && isAdvertChapter(responseInfo.getChapterInfo().getChapterNum());
                if (showAdvert) {
                    showChapterHeader(responseInfo.getChapterInfo().getChapterName(), responseInfo.getChapterInfo().getChapterNum());
                }
                // getComposeDir is passed as isRestorePosition.
                loadChapterInternal(getTextInfo.getComposeDir(), responseInfo.getBookInfo(), responseInfo.getChapterInfo(),
                        !showAdvert);
                return;
            }
            // 104 and 188 stop auto flip and show the offline state.
            case 104:
            case 188:
                EventBus.getDefault().post("event_upanddown_cancleauto");
                showOfflineStatus();
                bookMenuController.showNetworkError();
                return;
            case 125: {
                // Members load the chapter and get a one-time toast per book and chapter.
                if (isMember()) {
                    boolean showAdvert = isShowToast && isAdvertChapter(responseInfo.getChapterInfo().getChapterNum());
                    if (showAdvert) {
                        showChapterHeader(responseInfo.getChapterInfo().getChapterName(),
                                responseInfo.getChapterInfo().getChapterNum());
                    }
                    loadChapterInternal(getTextInfo.getComposeDir(), responseInfo.getBookInfo(), responseInfo.getChapterInfo(),
                            !showAdvert);
                    // The key is the book id joined to the chapter id.
                    String key = responseInfo.getBookInfo().getBookId() + responseInfo.getChapterInfo().getChapterId();
                    // The map is null until getMemberChapter runs, so this check allows for that.
                    if (memberChapterMap != null && memberChapterMap.containsKey(key)) {
                        Logger.warn("This chapter has show topDialog, so return.", new Object[0]);
                        return;
                    }
                    // A database record means the toast was shown before.
                    if (getMemberChapter(responseInfo.getBookInfo().getBookId(), responseInfo.getChapterInfo().getChapterId()) != null) {
                        memberChapterMap.put(key, Boolean.TRUE);
                        Logger.warn("This membert chapter has show topDialog, so return.", new Object[0]);
                        return;
                    }
                    // The toast is shown only when saving the record succeeds.
                    if (memberChapterDao.saveMemberChapter(responseInfo.getBookInfo().getBookId(),
                            responseInfo.getChapterInfo().getChapterId()) > 0) {
                        final String toastStr = getString(R.string.book_member_chapter_member);
                        memberChapterMap.put(key, Boolean.TRUE);
                        // Posted to the container so it runs after the chapter is laid out.
                        contentContainer.post(() -> showToastStatic(toastStr));
                    }
                    return;
                }
                // Non-members are routed to the member chapter page.
                ActionDispatcher.handleRouterUrl("/activity/member_chapter?bookId=" + bookId + "&chapterNum=" + bottomAdvertChapter
                        + "&chapterId=" + chapterId + "&isFromBookReader=1", this);
                // The reader finishes only when no page is loaded.
                if (readerController != null && readerController.getCurrentPage() != null) {
                    return;
                }
                finish();
                return;
            }
            // 140 shows the chapter switch dialog with the server message.
            case 140:
                bookMenuController.showChapterSwitchDialog(response.getMessage(), responseInfo.getBookInfo(),
                        responseInfo.getChapterInfo(), getTextInfo.getIsNextChapter(), getTextInfo.getComposeDir());
                return;
            // 149 stops speech first when active and not paused.
            case 149:
                if (!isPaused && isTtsActive()) { // 关闭章节时关闭语音朗读
                    stopTts(true);
                }
                handleChapterPaid(responseInfo.getBookInfo(), responseInfo.getChapterInfo());
                return;
            case 120:
                // After three retries the error path runs.
                if (retryCount >= MAX_RETRY_COUNT) {
                    handleChapterError(responseInfo);
                    return;
                }
                try {
                    // 清除本地书籍缓存后重新获取
                    FileUtils.delete(StoragePaths.externalStorageDir + StoragePaths.booksDir + responseInfo.getBookInfo().getBookId());
                    // Both external and internal book caches are deleted, along with the chapter
                    // rows.
                    FileUtils.delete(StoragePaths.dataDir + StoragePaths.booksDir + responseInfo.getBookInfo().getBookId());
                    new ChapterDao().deleteChapters(responseInfo.getBookInfo().getBookId());
                    // The re-request uses chapterTotalSize as the chapter number.
                    ChapterInfo chapter = new ChapterInfo();
                    chapter.setChapterNum(responseInfo.getBookInfo().getChapterTotalSize());
                    new BuyBookHelper().requestChapter(this, responseInfo.getBookInfo(), chapter,
                            bookMenuController.autoExitOnCancel, true, getTextInfo.getComposeDir(),
                            PreferenceUtils.isAutoBuyNext(readerController.getBookInfo().getBookId()));
                    // Counted only when nothing above threw.
                    retryCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // 121 goes to the error path directly.
            case 121:
                handleChapterError(responseInfo);
                return;
            default:
                return;
        }
    }

    private static void showToastStatic(String toastStr) {
        CommonUtils.showCenterToast(toastStr, false);
    }

    private void handleChapterError(TextResponseInfo responseInfo) {
        // During speech only speech stops; the end page is not opened.
        if (isTtsActive()) {
            stopTts(true);
            return;
        }
        // Opens the book end page and cancels auto flip.
        openBookEndInfo(responseInfo);
        EventBus.getDefault().post("event_upanddown_cancleauto");
    }

    private void handleChapterPaid(BookInfo bookInfo, ChapterInfo chapterInfo) {
        // The out-of-date page is hidden and bookOrderCallBack gets the chapter for its dialog
        // check.
        showOutOfDateView(false);
        bookOrderCallBack.setChapterInfo(chapterInfo);
        if (readerController.getBookInfo() != null) {
            saveReadHistory(false, false, true, false, readerController.getBookInfo().getBookId());
        }
        // In up-down mode a pending switch is finished first.
        if (isFlipPageMode()) {
            // The switch ends without completing.
            if (flipModeSwitching) {
                verticalReaderView.getListView().finishFlipSwitch(false);
            }
            // Without the up-down view the controller opens it.
            if (verticalReaderView != null) {
                verticalReaderView.openChapter(bookInfo, chapterInfo, false, bookOrderCallBack);
            } else {
                readerController.openChapter(bookInfo, chapterInfo, false, bookOrderCallBack);
            }
        } else {
            readerController.openChapter(bookInfo, chapterInfo, false, bookOrderCallBack);
        }
    }

    private void handleChapterLocked(BookInfo bookInfo, ChapterInfo chapterInfo) {
        // Same as the paid path, but a pending switch returns without opening.
        showOutOfDateView(false);
        bookOrderCallBack.setChapterInfo(chapterInfo);
        if (readerController.getBookInfo() != null) {
            saveReadHistory(false, false, true, false, readerController.getBookInfo().getBookId());
        }
        if (isFlipPageMode()) {
            // Returns after ending the switch.
            if (flipModeSwitching) {
                verticalReaderView.getListView().finishFlipSwitch(false);
                return;
            }
            verticalReaderView.openChapter(bookInfo, chapterInfo, false, bookOrderCallBack);
        } else {
            readerController.openChapter(bookInfo, chapterInfo, false, bookOrderCallBack);
        }
    }

    /**
     * 打开书籍终点页
     */
    private void openBookEndInfo(TextResponseInfo responseInfo) {
        // The end page gets book and chapter details.
        Intent intent = new Intent(this, BookEndInfoActivity.class);
        BookInfo bookInfo;
        // Prefers the controller's book and falls back to the response.
        if (readerController != null && readerController.getBookInfo() != null) {
            bookInfo = readerController.getBookInfo();
        } else {
            bookInfo = responseInfo.getBookInfo();
        }
        intent.putExtra("bookEndInfo", responseInfo.getBookEndInfo());
        intent.putExtra("bookId", bookInfo.getBookId());
        intent.putExtra("bookCoverPageUrl", bookInfo.getBookCoverPageUrl());
        // Uses the book's current chapter id.
        intent.putExtra("chapterId", bookInfo.getChapterInfo().getChapterId());
        intent.putExtra("bookName", bookInfo.getBookName());
        intent.putExtra("bookCover", bookInfo.getBookCoverPicUrl());
        startActivity(intent);
    }

    public void openUrl(final String url) {
        // Logged-in users open the URL directly; others log in first.
        if (ApplicationData.instance.getDataManager().isLoggedIn()) {
            openBrowser(url);
        } else {
            new BuyBookHelper().checkLogin(this, new LoginCallback() {
                @Override
                public void onSuccess(Object object) {
                    openBrowser(url);
                }
            });
        }
    }

    /**
     * 预加载后续章节
     */
    public void preloadNextChapter() {
        // Starts one background preload chain.
        try {
            // Set before the chain starts so a second call does nothing.
            if (!isPreloading) {
                isPreloading = true;
                // preloadChapterAsync runs preloadChapters with no BookInfo.
                addDisposable(Observable.create((ObservableOnSubscribe<Object>) emitter -> preloadChapterAsync(emitter)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPreloading = false;
        }
    }

    private void preloadChapterAsync(ObservableEmitter emitter) throws Exception {
        // null means no server book info to merge yet.
        preloadChapters((BookInfo) null);
    }

    public void preloadChapters(BookInfo bookInfo) {
        // Returns if the chain was stopped.
        if (!isPreloading) {
            return;
        }
        // Merges server info returned by the previous download.
        syncBookInfo(bookInfo);
        try {
            int chapterNum = readerController.getCurrentPage().getChapterInfo().getChapterNum();
            int totalSize = readerController.getBookInfo().getChapterTotalSize();
            boolean isDownloading = false;
            // Looks at up to cachingChapterNum chapters after the current one and downloads only
            // the first missing.
            for (int i = 0; i < bookSettings.getCachingChapterNum(); i++) {
                // 仅WiFi下缓存时，非WiFi网络不预加载
                if (bookSettings.isWifiSaveChapters() && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    break;
                }
                // Example: current 10, cache 3, total 12. If 11 exists and 12 is missing, 12 is
                // downloaded; on the next pass 13 is past the total and the loop ends.
                int nextChapterNum = chapterNum + 1 + i;
                // Stops at the last chapter.
                if (nextChapterNum > totalSize) {
                    break;
                }
                // Only missing files are downloaded.
                if (!ChapterFileUtils.isChapterExists(readerController.getBookInfo().getBookId(), nextChapterNum)) {
                    ChapterInfo chapter = new ChapterInfo();
                    chapter.setChapterNum(nextChapterNum);
                    new BuyBookHelper().downloadChapter(this, readerController.getBookInfo(), chapter, new CallBackInterface() {
                        @Override
                        public Object callBack(Object returnValue) {
                            try {
                                // A returned BookInfo continues the chain; null ends it.
                                if (returnValue != null) {
                                    preloadChapters((BookInfo) returnValue);
                                    checkUserInfoRefresh(((BookInfo) returnValue).getCurrentTime());
                                } else {
                                    isPreloading = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isPreloading = false;
                            }
                            return null;
                        }
                    });
                    // One download per pass; its callback starts the next pass.
                    isDownloading = true;
                    break;
                }
            }
            // With nothing to download the chain ends and adjacent chapters are checked.
            if (!isDownloading) {
                isPreloading = false;
                preloadAdjacentChapters(readerController.getBookInfo(), readerController.getCurrentPage().getChapterInfo(),
                        totalSize, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPreloading = false;
        }
    }

    private void syncBookInfo(BookInfo bookInfo) {
        // Only matching book ids are merged.
        if (bookInfo != null && bookInfo.getBookId() != null && readerController.getBookInfo() != null
                && bookInfo.getBookId().equals(readerController.getBookInfo().getBookId())) {
            readerController.getBookInfo().setSerial(bookInfo.isSerial());
            readerController.getBookInfo().setCanRead(bookInfo.getCanRead());
            readerController.getBookInfo().setBookType(bookInfo.getBookType());
            readerController.getBookInfo().setBookFreeType(bookInfo.getBookFreeType());
            readerController.getBookInfo().setBookTotalSize(bookInfo.getBookTotalSize());
            readerController.getBookInfo().setChapterTotalSize(bookInfo.getChapterTotalSize());
            // The merged info is persisted.
            readerController.saveBookInfo();
        }
    }

    private void loadChapterWithCallback(BookInfo bookInfo, ChapterInfo chapterInfo) {
        // The result is merged and membership expiry checked.
        new BuyBookHelper().requestBookInfo(this, bookInfo, chapterInfo, result -> handleBookInfoCallback(result));
    }

    private Object handleBookInfoCallback(Object result) {
        // A null result is ignored.
        if (result != null) {
            BookInfo bookInfo = (BookInfo) result;
            syncBookInfo(bookInfo);
            checkUserInfoRefresh(bookInfo.getCurrentTime());
        }
        return null;
    }

    /**
     * 会员到期后刷新用户信息
     */
    public void checkUserInfoRefresh(long systemTime) {
        // Without a data manager nothing is checked.
        UserManager dataManager = ApplicationData.instance.getDataManager();
        if (dataManager == null) {
            return;
        }
        // A server time past the member end time posts a reset event.
        if (dataManager.isMember() && systemTime > dataManager.getMemberEndTime()) {
            EventBus.getDefault().post("event_reset_user_info_data");
        }
    }

    public BookDirectoryList getDirectoryList() {
        return directoryList;
    }

    public void setDirectoryList(BookDirectoryList directoryList) {
        this.directoryList = directoryList;
    }

    /**
     * 预加载相邻章节
     */
    private void preloadAdjacentChapters(BookInfo book, ChapterInfo chapterInfo, int realTotalSize, boolean loadNext) {
        // Missing data is logged and nothing is loaded.
        if (chapterInfo == null || book == null) {
            Logger.error("bookreader-app", "Handle chapter can read error, because chapter info or book info is null.",
                    new Object[0]);
            return;
        }
        int preloadPreviousId = 0;
        int preloadNextId = 0;
        int currentId = chapterInfo.getChapterNum();
        // On the cover, chapters 1 and 2 are preloaded.
        if (currentId == 0) {
            preloadPreviousId = 1;
            preloadNextId = 2;
        } else if (lastPreloadChapter == -1L) { // 上次无预加载任务
            // With no earlier preload both neighbours are loaded, for example 7 and 9 for chapter
            // 8.
            preloadPreviousId = currentId - 1;
            preloadNextId = currentId + 1;
        } else if (currentId > lastPreloadChapter) {
            // Moving forward loads only the next chapter, for example 10 after 9.
            preloadNextId = currentId + 1;
        } else if (currentId < lastPreloadChapter) {
            // Moving back loads only the previous one; the same chapter again loads nothing.
            preloadPreviousId = currentId - 1;
        }
        // Remembers this chapter for the next comparison.
        lastPreloadChapter = currentId;
        if (preloadPreviousId > 0) {
            preloadChapter(book, preloadPreviousId, false);
        }
        // The next chapter must not exceed the total.
        if (preloadNextId > 0 && preloadNextId <= realTotalSize) {
            preloadChapter(book, preloadNextId, false);
        }
        // A free chapter that cannot be read or has no file is checked again.
        if (chapterInfo.isFree() && (!chapterInfo.isCanRead() || !ChapterFileUtils.isChapterExists(book.getBookId(), currentId))) {
            preloadChapter(book, currentId, false);
        }
    }

    private void preloadChapter(BookInfo book, int chapterNum, boolean cancelPrevious) {
        // Cancels the previous helper only when asked.
        if (buyHelper != null && cancelPrevious) {
            buyHelper.cancel();
        }
        // Replaced on each call, so onDestroy cancels the last one.
        buyHelper = new BuyBookHelper();
        // Results come back on uiHandler.
        buyHelper.checkChapterCanRead(book, chapterNum, uiHandler, false,
                returnValue -> handlePreloadedChapter(book, chapterNum, returnValue));
    }

    private Object handlePreloadedChapter(BookInfo book, int chapterNum, Object returnValue) {
        // A null result changes nothing.
        if (returnValue != null) {
            ChapterCanRead chapterCanRead = (ChapterCanRead) returnValue;
            // Readable chapters keep their flag.
            if (chapterCanRead.isCanRead() && chapterCanRead.getChapterInfo().isCanRead()) {
                setChapterFlag(chapterCanRead.getChapterInfo(), chapterCanRead.getChapterInfo().getFlag());
                return returnValue;
            }
            // Bit 0 follows readability. Example: flag 6 becomes 7 when readable; flag 7 becomes 6
            // when not.
            int flag = chapterCanRead.getChapterInfo().getFlag();
            // Readable sets bit 0, otherwise it is cleared.
            if (chapterCanRead.isCanRead()) {
                flag = flag | 1;
            } else {
                flag = flag & ~1;
            }
            // Memory is updated only when the database update succeeds.
            if (new ChapterDao().updateFlag(book.getBookId(), chapterNum, flag)) {
                setChapterFlag(chapterCanRead.getChapterInfo(), flag);
            }
        }
        return returnValue;
    }

    private void setChapterFlag(ChapterInfo chapterInfo, int flag) {
        // The controller may not exist yet.
        if (readerController != null) {
            // The current page's chapter is updated directly.
            if (readerController.getCurrentPage().getChapterInfo().getChapterNum() == chapterInfo.getChapterNum()) {
                readerController.getCurrentPage().getChapterInfo().setFlag(flag);
            }
            // The controller updates the other pages.
            readerController.updateChapterFlag(chapterInfo, flag);
        }
    }

    /**
     * 刷新阅读页面
     */
    public void refreshPageView(boolean isInit) {
        // In up-down mode the view re-applies settings unless finishing or speaking.
        if (isFlipPageMode() && verticalReaderView != null) {
            // Skipped while speaking.
            if (!isFinishing() && !isTtsActive()) {
                verticalReaderView.applySettings(bookSettings);
            }
        } else if (readerView != null) {
            // Paged refresh errors are printed.
            try {
                readerView.refresh(isInit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 日夜间或背景主题切换后按新配色重算排版画笔，并应用对应亮度（夜间有单独亮度）；重绘由调用方 refreshPageView 完成
     */
    public void refreshTheme() {
        readerMetrics.applySettings(bookSettings);
        applyBrightness();
    }

    /**
     * 自动翻页（会员功能）：每隔 AUTO_FLIP_INTERVAL 翻一页，朗读或页面暂停时跳过；
     * 点击屏幕中部、翻到订购页或收到取消自动翻页事件时停止
     */
    public void startAutoFlip() {
        // Removing first ensures only one chain runs.
        uiHandler.removeCallbacks(autoFlipTask);
        uiHandler.postDelayed(autoFlipTask, AUTO_FLIP_INTERVAL);
        CommonUtils.showToast("自动翻页已开启，点击屏幕中部停止", false);
    }

    public void stopAutoFlip() {
        // Stops further pages.
        uiHandler.removeCallbacks(autoFlipTask);
    }

    /**
     * 15 seconds between automatic pages.
     */
    private static final long AUTO_FLIP_INTERVAL = 15000L;

    /**
     * Reposts itself each time it runs.
     */
    private final Runnable autoFlipTask = () -> autoFlipNext();

    private void autoFlipNext() {
        // The current page decides whether to continue.
        PageInfo page = readerController.getCurrentPage();
        // Finishing, no page or an order page ends the chain without reposting.
        if (isFinishing() || page == null || page.isOrderPage()) {
            return;
        }
        // Paused or speaking skips the turn but keeps the chain.
        if (!isPaused && !isTtsActive()) {
            if (isFlipPageMode() && verticalReaderView != null) {
                verticalReaderView.scrollToNextPage();
            } else {
                readerView.nextPage(true);
            }
        }
        // The next turn is scheduled after every pass that was not ended.
        uiHandler.postDelayed(autoFlipTask, AUTO_FLIP_INTERVAL);
    }

    public ReaderController getReaderPageManager() {
        return readerController;
    }

    public BookMenuController getReaderMenu() {
        return bookMenuController;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 一次生命周期只显示一次引导
        if (hasFocus && isBookOpened && (PreferenceUtils.getBoolean("show_book_guide", true)
                || PreferenceUtils.getBoolean("is_show_book_new_guide", false))) {
            // show_book_guide is cleared after showing.
            bookMenuController.showGuide(this);
            PreferenceUtils.putBoolean("show_book_guide", false);
        }
        try {
            // The list view pauses while the window lacks focus.
            if (isFlipPageMode()) {
                verticalReaderView.getListView().setPaused(!hasFocus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void refreshMenu() {
        if (bookMenuController != null) {
            bookMenuController.showMenu(true);
        }
    }

    public ReaderMetrics getReaderRenderer() {
        return readerMetrics;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public BookSettingInfo getBookSettings() {
        return bookSettings;
    }

    public void reloadBookSettings() {
        // Clears the cached flag so settings are read from storage.
        PreferenceUtils.setBookSettingsCached(false);
        bookSettings = PreferenceUtils.loadBookSettings();
    }

    public GetTextInfo getGetTextInfo() {
        return getTextInfo;
    }

    public void setGetTextInfo(GetTextInfo getTextInfo) {
        this.getTextInfo = getTextInfo;
    }

    public static BookActivity getInstance() {
        return sInstance;
    }

    private void showReadTaskDialog() {
        EventTracker.onEvent("reader_Reading30M_dialog");
        DialogHelper.trackReading30MDialog(this);
    }

    public void startTextToSpeech() {
        // Books that cannot be read skip speech.
        if (getReaderPageManager().getBookInfo().getCanRead() != 1) {
            return;
        }
        // Without the plugin it is installed first.
        if (!TtsUtils.isPluginReady()) {
            ActionManager.getInstance().installTtsPlugin(this);
        } else {
            startSpeaking(true);
        }
    }

    /**
     * 开始朗读
     */
    public void startSpeaking(boolean isSupported) {
        // Unsupported books only get a toast.
        if (!isSupported) {
            CommonUtils.showToast("亲，本书暂时不支持听书哦！", false);
            return;
        }
        // Set before the engine is ready.
        isSpeaking = true;
        // In paged mode an advert page is turned past; a next advert page triggers a rebuild.
        if (!isFlipPageMode()) {
            // Speech should not start on an advert page.
            if (readerController.getCurrentPage().isAdvertPage()) {
                readerView.nextPage(true);
            } else if (readerController.getNextPage() != null && readerController.getNextPage().isAdvertPage()) {
                // A full refresh rebuilds the pages around the advert.
                refreshPageView(true);
            }
        } else {
            // Scrolling is disabled during speech in up-down mode.
            verticalReaderView.setScrollEnabled(false);
        }

        // A new engine is created on each call.
        ttsEngine = TtsManager.getInstance().create(TtsProvider.IFLYTEK);
        // The speed setting is multiplied by 10, for example 5 gives 50.
        ttsEngine.setSpeed(bookSettings.getSpeakeSpeed() * 10);
        ttsEngine.setListener(new TtsListenerAdapter() {
            @Override
            public void onInitSuccess(String engineName) {
                super.onInitSuccess(engineName);
                CommonUtils.hideLoading();
                // Marked ready after init; segments are reset for highlighting.
                ttsEngine.setReady(true);
                readerController.getCurrentPage().resetSegments();
            }

            @Override
            public void onSpeakProgress(String utteranceId, int currentTrack, int queueSize, int start) {
                super.onSpeakProgress(utteranceId, currentTrack, queueSize, start);
                // Highlighting runs only while not paused.
                if (!isPaused) {
                    highlightSegment(start);
                }
            }

            @Override
            public void onCompleted(String utteranceId, boolean isError) {
                super.onCompleted(utteranceId, isError);
                // Completion decides whether to move to the next page.
                onTtsCompleted(isError);
            }
        });

        String spearkerStyle;
        // An empty style becomes "1".
        if (TextUtils.isEmpty(bookSettings.getSpearkerStyle())) {
            spearkerStyle = "1";
        } else {
            spearkerStyle = bookSettings.getSpearkerStyle();
        }
        Logger.debug("spearkerStyle=" + spearkerStyle, new Object[0]);
        // Stores the style and speaks the current page.
        setSpeakerStyle(spearkerStyle);
        // In up-down mode the view reports readiness; in paged mode the page callback resumes
        // speech.
        if (isFlipPageMode()) {
            verticalReaderView.setOnSpeechReadyListener(() -> resumeSpeakingFlip());
        } else {
            readerView.setPageCallback(o -> resumeSpeaking(o));
        }
    }

    private void resumeSpeakingFlip() {
        // A pending start restarts speech completely.
        if (pendingSpeak) {
            pendingSpeak = false;
            startTextToSpeech();
        } else if (isTtsActive() && !isTtsBusy()) {
            // Otherwise the current page is spoken when not busy.
            speakCurrentPage();
        }
    }

    private Object resumeSpeaking(Object o) {
        // 翻页后无广告显示时继续朗读
        if (isTtsActive() && !isInsertAdvertShowing() && !isChapterAdvertShowing()) {
            // Speech resumes only when no page advert is showing.
            speakCurrentPage();
        }
        return null;
    }

    /**
     * 高亮朗读的页面段落
     */
    private void highlightSegment(int start) {
        // Segments hold start and end positions of page text.
        List<HighlightSegment> segments = readerController.getCurrentPage().getSegments();
        // Missing segments are rebuilt and the index reset.
        if (segments == null) {
            readerController.getCurrentPage().resetSegments();
            highlightIndex = -1;
        }
        // An empty list highlights nothing.
        if (segments != null && !segments.isEmpty()) {
            // Staying inside the current segment skips work.
            if (highlightIndex > -1 && start >= segments.get(highlightIndex).getStart()
                    && start <= segments.get(highlightIndex).getEnd()) { // 当前段落未读完
                return;
            }
            // Example: segments 0 to 40 and 41 to 90; start 55 selects index 1.
            for (int i = 0; i < segments.size(); i++) {
                if (start >= segments.get(i).getStart() && start <= segments.get(i).getEnd()) {
                    Logger.info("高亮段落=" + i, new Object[0]);
                    highlightIndex = i;
                    // Up-down mode highlights in the list view.
                    if (isFlipPageMode()) {
                        verticalReaderView.getListView().highlight(segments.get(highlightIndex));
                    } else {
                        readerView.highlight(segments.get(highlightIndex));
                    }
                    return;
                }
            }
        }
    }

    private void onTtsCompleted(boolean isError) {
        Logger.debug("onCompleted()", new Object[0]);
        // A new page starts without a highlight.
        highlightIndex = -1;
        if (!isError) {
            try {
                // With no next page, up-down mode stops; paged mode turns the page and waits for
                // the next chapter.
                if (readerController.getNextPage() == null || readerController.getNextPage().getLineCount() == 0) {
                    if (isFlipPageMode()) {
                        stopTts(true);
                    } else {
                        // Lets the next chapter load resume speech.
                        needTopDialog = true;
                        readerView.nextPage(true);
                    }
                    return;
                }
                // Cleared because the next page already has text.
                needTopDialog = false;
                // Up-down mode scrolls to the next page.
                if (isFlipPageMode()) {
                    verticalReaderView.scrollToNextPage();
                } else if (isPaused) { // 阅读暂停时，直接朗读下一页内容
                    // While paused the controller moves without animation and speaks.
                    readerController.moveToNextPage();
                    speakCurrentPage();
                    readerView.refresh(false);
                } else {
                    // Otherwise the animated turn triggers the page callback.
                    readerView.nextPage(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Errors hide loading and show a toast.
            CommonUtils.hideLoading();
            CommonUtils.showToast("插件加载失败", false);
        }
    }

    /**
     * 网络状态发生变化时处理朗读
     */
    public void onNetworkChanged() {
        // Only active speech is affected.
        if (!isTtsActive()) {
            return;
        }
        NetworkInfo info = CommonUtils.getNetworkInfo();
        // Connected but not on WiFi stops speech when the plugin is not ready.
        if (info.isConnectToNetwork()) {
            // Same when offline.
            if (info.getType() != ConnectivityManager.TYPE_WIFI && !TtsUtils.isPluginReady()) {
                stopTts(true);
                CommonUtils.showToast("网络不稳定，请稍后再试...", true);
            }
        } else if (!TtsUtils.isPluginReady()) {
            // Offline without plugin stops speech.
            stopTts(true);
            CommonUtils.showToast("网络不稳定，请稍后再试...", true);
        }
    }

    private void speakContent(String content) {
        // The flip-volume flag is turned off before each utterance.
        bookSettings.setFilpVolume(false);
        // Without an engine speech starts from the beginning.
        if (ttsEngine != null) {
            Logger.debug("startSynthesize->content=" + content, new Object[0]);
            ttsEngine.speak(content);
        } else {
            // Starts speech if the engine is missing.
            startTextToSpeech();
        }
    }

    public void speakCurrentPage() {
        // No page stops speech.
        if (readerController != null && readerController.getCurrentPage() != null) {
            ArrayList<TextLine> texts = readerController.getCurrentPage().getTextLines();
            // Empty pages show a toast and stop speech.
            if (texts != null && texts.size() > 0) {
                StringBuffer builder = new StringBuffer();
                // Lines are joined without separators.
                for (TextLine line : texts) {
                    builder.append(line.toString());
                }
                if (builder.length() > 0) {
                    speakContent(builder.toString());
                }
                return;
            }
            // Nothing to read on this page.
            CommonUtils.hideLoading();
            CommonUtils.showToast("本页无可阅读内容", false);
            stopTts(true);
            return;
        }
        // Missing controller or page.
        CommonUtils.hideLoading();
        stopTts(true);
    }

    public void pauseTts() {
        if (ttsEngine != null) {
            ttsEngine.pause();
        }
    }

    public void resumeTts() {
        if (ttsEngine != null) {
            ttsEngine.resume();
        }
    }

    public void stopTts(boolean isStop) {
        // Nothing happens without an engine.
        if (ttsEngine != null) {
            highlightIndex = -1;
            needTopDialog = false;
            // Stops the current utterance in every case.
            ttsEngine.stop();
            // A full stop also resets ready, timer and highlight.
            if (isStop) {
                pendingTtsResume = false;
                ttsEngine.setReady(false);
                if (readTimer != null) {
                    readTimer.cancel();
                    readTimer = null;
                }
                // The menu countdown is cleared.
                bookMenuController.setTimerRemain(0);
                isSpeaking = false;
                // Re-enables scrolling in up-down mode.
                if (isFlipPageMode()) {
                    verticalReaderView.setScrollEnabled(true);
                } else if (readerController.getNextPage() != null && readerController.getNextPage().getChapterInfo().getChapterNum()
                        == readerController.getCurrentPage().getChapterInfo().getChapterNum()) {
                    // A full refresh when the next page is in the same chapter.
                    refreshPageView(true);
                }
                if (readerView != null) {
                    readerView.clearHighlight();
                }
            }
            // Marked not playing in both cases.
            ttsEngine.setPlaying(false);
        }
    }

    public void setSpeakerStyle(String style) {
        // Without an engine speech starts instead.
        if (ttsEngine != null) {
            // Shows loading while the new voice is prepared.
            CommonUtils.showLoading(this, "正在合成语音，请稍候...");
            ttsEngine.setSpeaker(style);
            bookSettings.setSpearkerStyle(style);
            PreferenceUtils.saveBookSettings(bookSettings);
            // The current page is spoken again with the new voice.
            speakCurrentPage();
        } else {
            // Starts speech if needed.
            startTextToSpeech();
        }
    }

    public void setSpeakSpeed(int speed) {
        if (ttsEngine != null) {
            CommonUtils.showLoading(this, "正在合成语音，请稍候...");
            Log.v("kst", "修改朗读速度-speed=" + speed);
            // Speed times 10, for example 6 gives 60.
            ttsEngine.setSpeed(speed * 10);
            bookSettings.setSpeakeSpeed(speed);
            // Saved both as speed and in settings.
            PreferenceUtils.saveSpeakSpeed(speed);
            PreferenceUtils.saveBookSettings(bookSettings);
            speakCurrentPage();
        } else {
            startTextToSpeech();
        }
    }

    /**
     * 定时关闭朗读，每秒倒计时一次
     */
    public void startReadTimer(int remain) {
        // Any previous timer is cancelled.
        if (readTimer != null) {
            readTimer.cancel();
            readTimer = null;
        }
        // Zero or negative only cancels.
        if (remain <= 0) {
            return;
        }
        // Counts down once per second.
        readTimerRemain = remain;
        readTimer = new Timer();
        // Example: 3 counts 2, 1, 0, then stops on the fourth tick.
        readTimer.schedule(new ReadTimerTask(), 1000L, 1000L);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Theme keys update the window theme.
        if (!TextUtils.isEmpty(key) && (key.equals("isNightMode") || key.equals("theme"))) {
            Logger.info("bookreader-app", "BookActivity sharePreference change key: " + key, new Object[0]);
            // The bottom advert updates its resource for non-members.
            CommonUtils.applyWindowTheme(getWindow());
            if (bottomAdvertView != null && isAdvertEnabled() && !isMemberUser()) {
                bottomAdvertView.setWidgetResource();
            }
        } else if (TextUtils.equals(key, "user_vip_state")) {
            // 会员过期后恢复左右翻页
            if (bookSettings.getFlipPageModel() == 2 && !isMember()) {
                // A pending switch is finished before downgrading.
                if (flipModeSwitching) {
                    verticalReaderView.getListView().finishFlipSwitch(false);
                }
                // Model 1 is applied and saved.
                bookSettings.setFlipPageModel(1);
                CommonUtils.showToast("会员已经过期，为您切换为左右翻页", false);
                PreferenceUtils.saveBookSettings(bookSettings);
                // Re-applies settings and page mode.
                applyReaderSettings();
            }
            // Refresh runs for every user_vip_state change.
            refresh();
        }
    }

    public int getReadTimerRemain() {
        return readTimerRemain;
    }

    public boolean isSpeakingFlag() {
        // True from startSpeaking until stopTts(true).
        return isSpeaking;
    }

    public boolean isTtsActive() {
        // Reports the engine's own state.
        return ttsEngine != null && ttsEngine.isSpeaking();
    }

    public boolean isTtsPaused() {
        return ttsEngine != null && ttsEngine.isPaused();
    }

    @Override
    public boolean isFlipPageMode() {
        // Without settings the paged view is assumed.
        if (bookSettings == null) {
            return false;
        }
        // Model 2 uses the up-down view.
        return bookSettings.getFlipPageModel() == 2;
    }

    @Override
    public void updateBookInfo(BookInfo bookInfo) {
        // Passes the up-down view's book info to the controller.
        readerController.setBookInfo(bookInfo);
    }

    @Override
    public void onVisibleLinesChanged(List<Line> lines) {
        // Empty lists change nothing.
        if (CommonUtils.isEmpty(lines)) {
            return;
        }
        // The first visible line defines the chapter and offset.
        Line line = lines.get(0);
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterId(line.getChapter().getChapterId());
        chapterInfo.setChapterNum(line.getChapter().getChapterNum());
        chapterInfo.setChapterName(line.getChapter().getChapterName());
        chapterInfo.setChapterOffset(line.getOffset());
        chapterInfo.setChapterType(line.getChapter().getChapterType());
        // Type 2 also copies price and order fields.
        if (line.getChapter().getChapterType() == 2) {
            chapterInfo.setPrice(line.getChapter().getPrice());
            chapterInfo.setAccountTadou(line.getChapter().getAccountTadou());
            chapterInfo.setAccountTaquan(line.getChapter().getAccountTaquan());
            chapterInfo.setNeedRecharge(line.getChapter().getNeedRecharge());
            chapterInfo.setIsShowFreePeriodDialog(line.getChapter().getIsShowFreePeriodDialog());
            chapterInfo.setShowVipFlag(line.getChapter().getShowVipFlag());
            chapterInfo.setCostprice(line.getChapter().getCostprice());
            chapterInfo.setIsLastChapter(line.getChapter().getIsLastChapter());
        }
        // Keeps the controller in sync with the up-down view.
        readerController.setChapterInfo(chapterInfo);
        // The visible lines become the current page.
        readerController.setCurrentPage(verticalReaderView.buildPage(lines));
        PageInfo nextPage = null;
        PageInfo previousPage = null;
        // Builds next and previous pages from the edge lines.
        if (!CommonUtils.isEmpty(lines)) {
            // Next starts after the last visible line, previous before the first.
            nextPage = verticalReaderView.buildPage(verticalReaderView.getPageLines(lines.get(lines.size() - 1), false));
            previousPage = verticalReaderView.buildPage(verticalReaderView.getPageLines(lines.get(0), true));
        }
        // Pages around the current one.
        readerController.setNextPage(nextPage);
        readerController.setPreviousPage(previousPage);
    }

    @Override
    public void onCenterClick() {
        // Tapping the centre stops auto flip.
        stopAutoFlip();
        // Open popups are closed; otherwise the speech menu or the main menu opens.
        if (bookMenuController.isAnyPopupShowing()) {
            bookMenuController.hideMenu(true);
        } else if (isTtsActive()) {
            bookMenuController.showTtsMenu();
        } else {
            bookMenuController.showMenu(false);
        }
    }

    @Override
    public void openChapter(int chapterNum, String chapterId, int offset, boolean isShow, boolean isUnknown) {
        openChapterByNum(chapterNum, chapterId, offset, isShow, isUnknown);
    }

    /**
     * 购买后重新加载当前付费章节
     */
    @Override
    public void reloadOrderChapter() {
        // Only paid chapters are reloaded.
        ChapterInfo chapterInfo = readerController.getChapterInfo();
        // Type 2 triggers the reload.
        if (chapterInfo != null && chapterInfo.getChapterType() == 2) {
            // Reopens at offset 0.
            openChapterByNum(chapterInfo.getChapterNum(), chapterInfo.getChapterId(), 0, true, false);
            if (isFlipPageMode()) {
                if (verticalReaderView != null) {
                    verticalReaderView.onOrderReloaded();
                }
            } else if (readerView != null) {
                readerView.onOrderReloaded();
            }
        }
    }

    @Override
    public BookSettingInfo getReaderSettings() {
        return bookSettings;
    }

    @Override
    public void onPreloadNext() {
        preloadNextChapter();
    }

    @Override
    public void startFlipModeSwitch() {
        // Marks the switch in progress.
        flipModeSwitching = true;
        // The old mode is passed to the list view.
        int oldMode = bookSettings.getFlipPageModel();
        // Up-down mode starts the switch directly.
        if (isFlipPageMode()) {
            verticalReaderView.getListView().startFlipSwitch(true, oldMode);
        } else {
            // Otherwise model 2 is set and the up-down view built in switch mode.
            bookSettings.setFlipPageModel(2);
            switchPageMode(true);
            // The new view starts the switch.
            verticalReaderView.getListView().startFlipSwitch(true, oldMode);
        }
    }

    @Override
    public void finishFlipModeSwitch(int flipModel) {
        // Ends the switch.
        flipModeSwitching = false;
        // Sets the final model and rebuilds the page view.
        bookSettings.setFlipPageModel(flipModel);
        refreshPageMode();
    }

    @Override
    public boolean isMenuShowing() {
        return bookMenuController.isAnyPopupShowing();
    }

    @Override
    public boolean isAdvertEnabled() {
        // Without user data adverts are off.
        if (ApplicationData.instance != null && ApplicationData.instance.getDataManager() != null) {
            return shouldShowAdvert();
        }
        return false;
    }

    public boolean isMemberAdvertMode() {
        return isAdvertEnabled() && isMemberUser();
    }

    /**
     * 按配置的章节间隔判断是否展示章节广告
     */
    @Override
    public boolean isAdvertChapter(int number) {
        // Example: opening chapter 3, interval 4: chapter 7 gives 4 % 4 = 0, true; chapter 8
        // false.
        if (number > 1 && isAdvertEnabled() && isMemberUser() && ApplicationData.instance != null
                && ApplicationData.instance.getDataManager() != null) {
            // The interval comes from user data.
            int space = ApplicationData.instance.getDataManager().getChapterAdvertInterval();
            if (space > 0) {
                // Zero or negative intervals give false.
                return Math.abs(number - this.chapterNum) % space == 0;
            }
        }
        return false;
    }

    public boolean isMemberUser() {
        // Returns the chapter advert mode flag.
        UserManager manager = ApplicationData.instance.getDataManager();
        if (ApplicationData.instance != null && manager != null) {
            // Reports chapter advert mode.
            return manager.isChapterAdvertMode();
        }
        return false;
    }

    public TDReaderScreenAdvertView getScreenAdvertView() {
        return screenAdvertView;
    }

    public View findScreenAdvertView(TDReaderScreenWrapper wrapper, int position) {
        return screenAdvertView.findViewByStyle(wrapper, position);
    }

    public View getAdvertLayout() {
        return advertLayout;
    }

    private void initAdverts() {
        try {
            // Chapter-advert mode sets up only chapter adverts; others get insert and bottom
            // adverts.
            if (isAdvertEnabled()) {
                // Each init returns if already done.
                if (isMemberUser()) {
                    initChapterAdvert();
                } else {
                    // Both insert views are set up.
                    initInsertAdvert();
                    initPortraitInsertAdvert();
                    initBottomAdvert();
                }
            }
        } catch (Exception e) {
            // Errors are logged.
            Logger.error("Init advert error, the message is: " + e.getMessage());
        }
    }

    /**
     * 会员阅读时长提醒，每本书每天一次
     */
    @Override
    public synchronized void checkReadRemain(String bookId, long chapterNum) {
        // Only members get the reminder.
        if (!isMember()) {
            Logger.info("This user is not member user, so return.", new Object[0]);
            return;
        }
        // The cover cancels the toast and returns.
        if (chapterNum < 1L) {
            CommonUtils.cancelToast();
            Logger.info("This chapter is cover, so return.", new Object[0]);
            return;
        }
        // Once per book in this activity.
        if (readRemainMap != null && readRemainMap.containsKey(bookId)) {
            Logger.warn("This book has read remain, this is the same read, so return.", new Object[0]);
            return;
        }
        // Also creates the DAO and map.
        ReadRemainModel model = getReadRemain(bookId);
        // Already reminded today.
        if (model != null && DateUtils.isToday(model.getUpdateTime())) {
            readRemainMap.put(bookId, Boolean.TRUE);
            Logger.warn("This book has read remain, this is the same day, so return.", new Object[0]);
            return;
        }
        // Saves with the existing start time or the week start; success shows the toast.
        if (readRemainDao.saveRemain(bookId, chapterNum, model != null ? model.getStartTime() : CommonUtils.getWeekStart()) > 0) {
            final String toastStr = getString(R.string.book_free_remain);
            getReaderPageManager().getBookInfo();
            readRemainMap.put(bookId, Boolean.TRUE);
            // Posted so it shows after layout.
            contentContainer.post(() -> showToastStatic2(toastStr));
        }
    }

    private static void showToastStatic2(String toastStr) {
        CommonUtils.showCenterToast(toastStr, false);
    }

    /**
     * 获取已经提醒过的阅读时长记录
     */
    private ReadRemainModel getReadRemain(String bookId) {
        // Created lazily with the map.
        if (readRemainDao == null) {
            readRemainDao = new ReadRemainDao();
            readRemainMap = new HashMap<>();
        }
        return readRemainDao.queryRemain(bookId);
    }

    /**
     * 获取已经提醒过的会员章节记录
     */
    private ReadMemberChapterModel getMemberChapter(String bookId, String chapterId) {
        // Same lazy creation.
        if (memberChapterDao == null) {
            memberChapterDao = new ReadMemberChapterDao();
            memberChapterMap = new HashMap<>();
        }
        return memberChapterDao.queryMemberChapter(bookId, chapterId);
    }

    @Override
    public void refresh() {
        // Base refresh first, then adverts and votes.
        super.refresh();
        try {
            // Adverts are reset and votes reloaded.
            resetAdverts();
            loadVoteCount();
            refreshPageView(true);
        } catch (Exception e) {
            Logger.error("Book activity refresh error, the msg: " + e.getMessage());
        }
    }

    public void setTtsPlaying(boolean isTtsPlaying) {
        this.isTtsPlaying = isTtsPlaying;
    }

    @Override
    public boolean isTtsBusy() {
        // Set externally.
        return isTtsPlaying;
    }

    public boolean isPageAdvertShowing() {
        // Chapter or insert advert.
        return insertAdvertShowing || chapterAdvertShowing;
    }

    public boolean isPageActive() {
        // Active unless speaking while paused.
        return !isTtsActive() || !isPaused;
    }

    public void initChapterAdvert() {
        // Only once.
        if (chapterAdvertObserver != null) {
            return;
        }
        // Removes the advert and resumes speech when it closes.
        chapterAdvertObserver = new TDReaderChapterAdvertObserver() {
            @Override
            public void onChanged(TDReaderChapterStatus status) {
                try {
                    // Mirrors the advert state.
                    setChapterAdvertShowing(status.showing());
                    // Removed when hidden.
                    if (!status.showing()) {
                        rootLayout.removeView(chapterAdvertView);
                        EventTracker.onPageEvent("reader_pageTurning");
                        // Resumes speech.
                        if (pendingTtsResume) {
                            pendingTtsResume = false;
                            speakCurrentPage();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        };
        // Initialised with this observer.
        chapterAdvertView.initialize(chapterAdvertObserver, true);
    }

    public void initInsertAdvert() {
        // Only once.
        if (insertAdvertObserver != null) {
            return;
        }
        // Intervals decide orientation.
        prepareAdvertIntervals();
        insertAdvertObserver = new TDReaderInsertPageAdvertObserver() {
            @Override
            public void onChanged(Integer status) {
                try {
                    // Success means showing.
                    boolean success = TDReaderInsertPageStatus.success(status);
                    setInsertAdvertShowing(success);
                    // Hidden on failure.
                    if (!success) {
                        insertPageAdvertLayout.setVisibility(View.GONE);
                        insertPageAdvertLayout.removeView(insertAdvertView);
                        EventTracker.onPageEvent("reader_pageTurning");
                        if (pendingTtsResume) {
                            pendingTtsResume = false;
                            speakCurrentPage();
                        }
                    }
                    // Preloads the next advert.
                    preloadInsertAdvert();
                } catch (Exception ignored) {
                }
            }
        };
        // Landscape when the interval is not portrait.
        boolean isLandscapeContainer = currentAdvertInterval != null && !currentAdvertInterval.isPortraitAdvert();
        insertAdvertView.initialize(insertAdvertObserver, isLandscapeContainer);
    }

    public void initPortraitInsertAdvert() {
        // Only once.
        if (portraitInsertAdvertObserver != null) {
            return;
        }
        portraitInsertAdvertObserver = new TDReaderInsertPageAdvertObserver() {
            @Override
            public void onChanged(Integer status) {
                try {
                    boolean success = TDReaderInsertPageStatus.success(status);
                    setInsertAdvertShowing(success);
                    if (!success) {
                        insertPageAdvertLayout.setVisibility(View.GONE);
                        insertPageAdvertLayout.removeView(portraitInsertAdvertView);
                        EventTracker.onPageEvent("reader_pageTurning");
                        if (pendingTtsResume) {
                            pendingTtsResume = false;
                            speakCurrentPage();
                        }
                    }
                    preloadInsertAdvert();
                } catch (Exception ignored) {
                }
            }
        };
        // Portrait when the interval is portrait.
        boolean isPortraitContainer = currentAdvertInterval != null && currentAdvertInterval.isPortraitAdvert();
        portraitInsertAdvertView.initialize(portraitInsertAdvertObserver, isPortraitContainer);
    }

    private void hideChapterAdvertIfNeeded() {
        // Only when adverts are off.
        if (chapterAdvertView != null && !isAdvertEnabled() && rootLayout != null) {
            setChapterAdvertShowing(false);
            rootLayout.removeView(chapterAdvertView);
        }
    }

    private void hideInsertAdvert() {
        // Both insert views are removed.
        if (insertAdvertView != null && !isAdvertEnabled() && insertPageAdvertLayout != null) {
            setInsertAdvertShowing(false);
            insertPageAdvertLayout.removeView(portraitInsertAdvertView);
            insertPageAdvertLayout.removeView(insertAdvertView);
        }
    }

    private void hideBottomAdvert() {
        // Non-members only.
        if (bottomAdvertView != null && !isAdvertEnabled() && rootLayout != null && !isMemberUser()) {
            // Disposes and hides.
            bottomAdvertView.dispose();
            setBottomAdvertVisible(false);
        }
    }

    private void setBottomAdvertVisible(boolean isShow) {
        try {
            // Changes the layout visibility.
            bookAdvertLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            setBottomAdvertShowing(isShow);
            // Paged mode recalculates layout.
            if (!isFlipPageMode()) {
                // Metrics change with the advert.
                readerMetrics.updateSettings(bookSettings);
                refreshPageView(true);
            }
        } catch (Exception ignored) {
        }
    }

    public void initBottomAdvert() {
        // Only once.
        if (bottomAdvertObserver != null) {
            return;
        }
        bottomAdvertObserver = new TDReaderBottomAdvertObserver() {
            @Override
            public void onChanged(Integer status) {
                // Status is handled after 500 ms.
                if (bookAdvertLayout != null) {
                    // Delayed to let layout settle.
                    bookAdvertLayout.postDelayed(() -> {
                        try {
                            onBottomAdvertStatus(status);
                        } catch (Exception ignored) {
                        }
                    }, 500L);
                }
            }
        };
        // Uses the current chapter.
        if (currentChapter != null) {
            bottomAdvertChapter = currentChapter.getChapterNum();
        }
        // Shown for chapters above 0.
        if (bottomAdvertChapter > 0) {
            bookAdvertLayout.setVisibility(View.VISIBLE);
        }
        if (bottomAdvertView != null) {
            // Initialises the view.
            bottomAdvertView.initialize(bottomAdvertObserver, false);
        }
    }

    /**
     * 底部广告状态：1为展示，2记录展示章节
     */
    private void onBottomAdvertStatus(Integer status) {
        // Status 1 shows the advert.
        boolean success = status == 1;
        // 封面页不显示底部广告
        if (success && !isFlipPageMode() && getReaderPageManager() != null && getReaderPageManager().getChapterInfo() != null
                && getReaderPageManager().getChapterInfo().getChapterNum() == 0) {
            // No bottom advert on the cover.
            return;
        }
        // Changes only on difference.
        if (success != bottomAdvertShowing) {
            // Shows only when adverts are on.
            setBottomAdvertVisible(success && isAdvertEnabled());
        }
        // Status 2 records the chapter.
        if (status == 2) {
            // Marks it in the map.
            bottomAdvertChapter = readerController.getCurrentPage().getChapterInfo().getChapterNum();
            advertChapterMap.put(bottomAdvertChapter, Boolean.TRUE);
        }
    }

    public UserManager getUserManager() {
        // Null without app data.
        if (ApplicationData.instance != null) {
            return ApplicationData.instance.getDataManager();
        }
        return null;
    }

    public boolean shouldShowAdvert() {
        // Adverts only for non-members with adverts on.
        return hasAdvertConfig() && !isMember();
    }

    public boolean hasAdvertConfig() {
        // Reads the advert switch.
        return getUserManager() != null && getUserManager().isAdvertOpen();
    }

    @Override
    public boolean isMemberFreeBook() {
        return getUserManager() != null && getUserManager().isMemberFreeBook();
    }

    @Override
    public boolean isMember() {
        return getUserManager() != null && getUserManager().isMember();
    }

    @Override
    public String getUserToken() {
        // Falls back to "0".
        if (ApplicationData.instance != null && ApplicationData.instance.getDataManager() != null) {
            return ApplicationData.instance.getDataManager().getUserToken();
        }
        return "0";
    }

    public void showChapterNameAction() {
        // Uses the next page's chapter.
        showChapterName(getReaderPageManager().getNextPage().getChapterInfo().getChapterName(),
                getReaderPageManager().getNextPage().getChapterInfo().isFree(),
                getReaderPageManager().getNextPage().getChapterInfo().getChapterNum());
    }

    @Override
    public void showChapterName(String chapterName, boolean isFree, int chapterNum) {
        // Shows the chapter header.
        showChapterHeader(chapterName, chapterNum);
    }

    @Override
    public boolean showChapterHeader(String chapterName, int chapterNum) {
        // Sets up adverts first.
        initAdverts();
        // Up-down mode with an insert advert shows nothing.
        if (isInsertAdvertShowing() && isFlipPageMode()) {
            return false;
        }
        // The free flag is computed from the book.
        return showChapterAdvert(chapterName, chapterNum,
                getReaderPageManager().getBookInfo().isFreeBook() || getReaderPageManager().getBookInfo().isBookFreeType());
    }

    public boolean showChapterAdvert(String chapterName, int chapterNum, boolean freeBook) {
        try {
            // Sets up adverts.
            initAdverts();
            // Busy speech skips the advert.
            if (isTtsBusy()) {
                return false;
            }
            // Without an advert it preloads and returns.
            if (!chapterAdvertView.hasAdvert()) {
                chapterAdvertView.preload();
                return false;
            }
            // Speech stops and resumes later.
            if (isTtsActive()) {
                pendingTtsResume = true;
                ttsEngine.stop();
            }
            // Marks the advert as showing.
            setChapterAdvertShowing(true);
            // Removed and added so it sits on top.
            rootLayout.removeView(chapterAdvertView);
            rootLayout.addView(chapterAdvertView);
            // Picks the next widget.
            prepareRemainWidgets();
            // Night uses theme 6.
            chapterAdvertView.show(bookSettings.isNightMode() ? 6 : bookSettings.getTheme(), chapterName, chapterNum,
                    pendingTtsResume, remainWidget);
        } catch (Exception ignored) {
        }
        // Returns true after the early checks.
        return true;
    }

    public void tryShowAdvertOnFlip() {
        // Sets up adverts.
        initAdverts();
        // Only in paged mode without a chapter advert.
        if (!isChapterAdvertShowing() && !isFlipPageMode() && currentAdvertInterval != null) {
            showInsertAdvert();
        }
    }

    public boolean showInsertAdvert() {
        try {
            // Without a portrait advert it moves to the next interval.
            if (currentAdvertInterval.isPortraitAdvert() && !portraitInsertAdvertView.hasAdvert()) {
                // Takes the next interval.
                currentAdvertInterval = advertIntervalQueue.poll();
                preloadInsertAdvert();
                return false;
            }
            // Same for landscape.
            if (!currentAdvertInterval.isPortraitAdvert() && !insertAdvertView.hasAdvert()) {
                currentAdvertInterval = advertIntervalQueue.poll();
                preloadInsertAdvert();
                return false;
            }
            // Speech stops and resumes later.
            if (isTtsActive()) {
                pendingTtsResume = true;
                ttsEngine.stop();
            }
            // Marks it as showing.
            setInsertAdvertShowing(true);
            insertPageAdvertLayout.setVisibility(View.VISIBLE);
            // Picks the next widget.
            prepareInsertRemainWidget();
            // The orientation picks the view.
            boolean isPortrait = currentAdvertInterval.isPortraitAdvert();
            if (isPortrait) {
                insertPageAdvertLayout.removeView(portraitInsertAdvertView);
                insertPageAdvertLayout.addView(portraitInsertAdvertView);
                portraitInsertAdvertView.show(!bookSettings.isNightMode() ? bookSettings.getTheme() : 6, pendingTtsResume,
                        insertRemainWidget);
            } else {
                insertPageAdvertLayout.removeView(insertAdvertView);
                insertPageAdvertLayout.addView(insertAdvertView);
                insertAdvertView.show(!bookSettings.isNightMode() ? bookSettings.getTheme() : 6, pendingTtsResume,
                        insertRemainWidget);
            }
            // Moves to the next interval.
            currentAdvertInterval = advertIntervalQueue.poll();
        } catch (Exception ignored) {
        }
        // Returns true after the checks.
        return true;
    }

    protected void preloadInsertAdvert() {
        // Preloads by orientation.
        if (currentAdvertInterval.isPortraitAdvert()) {
            portraitInsertAdvertView.preLoadAdvert();
        } else {
            insertAdvertView.preLoadAdvert();
        }
    }

    @Override
    public int getRedPacketLimit() {
        int maxPackets;
        // Reads the limit.
        if (ApplicationData.instance != null && ApplicationData.instance.getDataManager() != null) {
            maxPackets = ApplicationData.instance.getDataManager().getRedPacketLimit();
        } else {
            maxPackets = -1;
        }
        // -1 becomes 2.
        return maxPackets == -1 ? 2 : maxPackets;
    }

    /**
     * 按广告间隔判断当前页是否展示插页广告，nextPage为真时记录广告插入位置
     */
    public boolean shouldShowInsertAdvert(int currentPage, boolean nextPage) {
        // Chapter-advert mode shows no inserts.
        if (isMemberUser()) {
            return false;
        }
        // Fills the intervals.
        prepareAdvertIntervals();
        boolean result = true;
        // Starts counting from the page index.
        if (advertStartChapter < 1) {
            advertStartChapter = readerController.getCurrentPage().pageIndex;
        }
        // Adds the carried offset.
        advertCurrentChapter = currentPage;
        // Offset from the last update.
        if (advertChapterOffset > 0) {
            advertCurrentChapter += advertChapterOffset;
        }
        // Example: interval 5, start 3: page 8 shows, page 6 does not.
        if (currentAdvertInterval != null && advertCurrentChapter != advertStartChapter) {
            // Interval 0 shows on any other page.
            if (currentAdvertInterval.getValue() != 0
                    && Math.abs(advertCurrentChapter - advertStartChapter) % currentAdvertInterval.getValue() != 0) {
                result = false;
            }
        } else {
            result = false;
        }
        // Resets the count after showing.
        if (result && nextPage) {
            advertStartChapter = currentPage;
            advertChapterOffset = 0;
        }
        return result;
    }

    private void prepareAdvertIntervals() {
        // Refills when empty.
        if (advertIntervalQueue.isEmpty() && ApplicationData.instance.getDataManager().getAdvertIntervals() != null) {
            for (AdvertConfigInfo.AdvertInterval advertInterval : ApplicationData.instance.getDataManager().getAdvertIntervals()) {
                advertIntervalQueue.add(advertInterval);
            }
        }
        // Takes the next interval.
        if (currentAdvertInterval == null) {
            currentAdvertInterval = advertIntervalQueue.poll();
        }
    }

    private void prepareRemainWidgets() {
        // Refills when empty.
        if (remainWidgetQueue.isEmpty() && ApplicationData.instance.getDataManager().getChapterRemainWidgets() != null) {
            for (AdvertConfigInfo.RemainWidget widget : ApplicationData.instance.getDataManager().getChapterRemainWidgets()) {
                remainWidgetQueue.add(widget);
            }
        }
        // Null when empty.
        remainWidget = remainWidgetQueue.poll();
    }

    private void prepareInsertRemainWidget() {
        // Refills when empty.
        if (insertRemainWidgetQueue.isEmpty() && ApplicationData.instance.getDataManager().getInsertRemainWidgets() != null) {
            for (AdvertConfigInfo.RemainWidget widget : ApplicationData.instance.getDataManager().getInsertRemainWidgets()) {
                insertRemainWidgetQueue.add(widget);
            }
        }
        // Null when empty.
        insertRemainWidget = insertRemainWidgetQueue.poll();
    }

    /**
     * 更新广告点
     */
    public void updateAdvertChapter() {
        // Example: start 3, current 6 gives offset 4; interval 4 makes it 3.
        if (advertStartChapter != -1) {
            // Carries the offset.
            advertChapterOffset = advertCurrentChapter - advertStartChapter + 1;
            // Equal to the interval reduces by one.
            if (currentAdvertInterval != null && advertChapterOffset == currentAdvertInterval.getValue()) {
                advertChapterOffset--;
            }
        }
        // The next check re-anchors.
        advertStartChapter = 0;
    }

    @Override
    public boolean isBottomAdvertShowing() {
        return bottomAdvertShowing;
    }

    public void setBottomAdvertShowing(boolean bottomAdvertShowing) {
        this.bottomAdvertShowing = bottomAdvertShowing;
    }

    @Override
    public boolean isChapterAdvertShowing() {
        return chapterAdvertShowing;
    }

    public void setChapterAdvertShowing(boolean chapterAdvertShowing) {
        this.chapterAdvertShowing = chapterAdvertShowing;
    }

    public boolean isInsertAdvertShowing() {
        return insertAdvertShowing;
    }

    public void setInsertAdvertShowing(boolean insertAdvertShowing) {
        this.insertAdvertShowing = insertAdvertShowing;
    }

    public void resetAdverts() {
        // Hides all adverts.
        hideScreenAdvertView();
        hideBottomAdvert();
        hideChapterAdvertIfNeeded();
        hideInsertAdvert();
    }

    public synchronized void renderScreenAdvert() {
        // Posted to the view.
        screenAdvertView.post(() -> renderScreenAdvertInternal());
    }

    private void renderScreenAdvertInternal() {
        // Needs adverts and a page.
        if (isAdvertEnabled() && screenAdvertView != null && getReaderPageManager() != null
                && getReaderPageManager().getCurrentPage() != null) {
            // Shows when active and no popup.
            if (getReaderPageManager().getCurrentPage().showScreenAdvert() && isPageActive()
                    && !bookMenuController.isAnyPopupShowing()) {
                // Renders with the page index.
                screenAdvertView.renderAdvert(getReaderPageManager().getCurrentPage().getScreenWrapper(),
                        String.valueOf(getReaderPageManager().getCurrentPage().pageIndex), true, true);
            } else {
                hideScreenAdvert();
            }
        }
    }

    public void hideScreenAdvert() {
        // Only when adverts are on.
        if (isAdvertEnabled()) {
            hideScreenAdvertView();
        }
    }

    public void hideScreenAdvertView() {
        // Hides by alpha.
        View container = getScreenAdvertView().findViewById(R.id.advert_root);
        // Only changes when needed.
        if (container != null && container.getAlpha() != 0.0F) {
            container.setAlpha(0.0F);
        }
    }

    public boolean tryShowChapterAdvert() {
        // Passes 2 to setLoad.
        if (isAdvertEnabled() && isChapterAdvertShowing()) {
            // For the chapter advert.
            chapterAdvertView.setLoad(2);
            return true;
        }
        return false;
    }

    @Override
    public boolean tryShowPageAdvert() {
        // Chapter or insert advert.
        if (isAdvertEnabled()) {
            if (isChapterAdvertShowing()) {
                chapterAdvertView.setLoad(2);
                return true;
            }
            // Both insert views.
            if (isInsertAdvertShowing()) {
                insertAdvertView.setLoad(2);
                portraitInsertAdvertView.setLoad(2);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getCurrentBookId() {
        // Empty string on error.
        try {
            return getReaderPageManager().getBookInfo().getBookId();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onPageChanged(int chapterNum, boolean showBottomAdvert) {
        // Renders the screen advert.
        renderScreenAdvert();
        // Checks the reminder.
        if (getReaderPageManager() != null && getReaderPageManager().getBookInfo() != null) {
            checkReadRemain(getReaderPageManager().getBookInfo().getBookId(), (long) chapterNum);
        }
        // Non-members with adverts.
        if (isAdvertEnabled() && bookAdvertLayout != null && bottomAdvertView != null && !isMemberUser()) {
            initAdverts();
            // Posted to the layout.
            bookAdvertLayout.post(() -> updateBottomAdvertVisibility(showBottomAdvert));
        }
    }

    private void updateBottomAdvertVisibility(boolean showBottomAdvert) {
        int visibility = showBottomAdvert ? View.VISIBLE : View.GONE; // 封面页隐藏广告
        try {
            // Changes only when different.
            if (bookAdvertLayout.getVisibility() != visibility) {
                bookAdvertLayout.setVisibility(visibility);
            }
            // Marks the cover.
            bottomAdvertView.setBookCover(!showBottomAdvert);
        } catch (Exception ignored) {
        }
    }

    public int getVoteNum() {
        return userVoteNum;
    }

    public String getMonthVoteText() {
        // Formatted month votes.
        return NumberFormatUtils.formatCount(bookMonthNum);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
    }

    /**
     * 定时朗读倒计时任务
     */
    private class ReadTimerTask extends TimerTask {
        /**
         * Runs on the main looper.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // what carries the remaining seconds.
                bookMenuController.setTimerRemain(msg.what);
                super.handleMessage(msg);
            }
        };

        @Override
        public void run() {
            // Counts down each second.
            if (readTimerRemain > 0) {
                // Decrements before sending.
                readTimerRemain--;
                handler.sendEmptyMessage(readTimerRemain);
            } else {
                // Cancels this task.
                cancel();
                // The session ends here at once, as before (engine state only, no views), so
                // reading stops even before the main thread runs; the view work of stopTts runs
                // on the main thread.
                TtsEngine engine = ttsEngine;
                if (engine != null) {
                    engine.stop();
                    engine.setReady(false);
                }
                // View cleanup on the main thread.
                handler.post(() -> stopTts(true));
            }
        }
    }
}
