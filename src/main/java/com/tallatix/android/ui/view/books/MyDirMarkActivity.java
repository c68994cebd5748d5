/*
 * Shows a book's table of contents and its bookmarks as two pager pages under a tab strip, with a
 * sort-order toggle, a floating game-center entry and a local ad page in a WebView. onCreate reads
 * the launch extras into fields first; initViews then copies those fields into the argument
 * bundles of the two fragments and builds the pager, title bar and game entry from them. The sort
 * order is stored per book in preferences under the book id, and changing it makes the catalog
 * fragment reload. A String posted on EventBus can trigger a catalog refresh, so the activity
 * registers in onCreate and unregisters in onDestroy.
 */
package com.tallatix.android.ui.view.books;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.Constants;
import com.tallatix.android.common.util.DateUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.BookDirectoryList;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.books.adapter.BookDirectoryPagerAdapter;
import com.tallatix.android.ui.view.books.fragment.BookmarkFragment;
import com.tallatix.android.ui.view.books.fragment.DirectoryFragment;
import com.tallatix.android.ui.view.browser.BrowserLauncher;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.TaduTabStrip;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class MyDirMarkActivity extends BaseActivity implements OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra keys read by loadArguments; initViews writes the same key strings as literals
     * into the fragment bundles.
     */
    public static final String bookNameKey = "bookName";
     
    public static final String bookIdKey = "bookId";
     
    public static final String chapterNumKey = "chapterNum";
     
    public static final String chapterNameKey = "chapterName";
     
    public static final String themeNumKey = "themeNum";
     
    public static final String isFromBookActivityKey = "isFromBookActivity";
     
    public static final String isFromMyBookActivityKey = "isFromMyBookActivity";
     
    public static final String bookPathKey = "bookPath";
     
    public static final String hasTocKey = "has_toc";

    private ViewPager viewPager;
    private TextView orderText;
    private ImageView orderIcon;
    private ImageView backIcon;
    private TextView bookNameText;
    private TaduTabStrip tabStrip;
    private TDStatusView statusView;
     
    private FrameLayout gameEntry;
     
    private TextView gameRedDot;
     
    private WebView adWebView;
    private boolean hasToc;
     
    /**
     * Defaults that stay in place when the activity is started without extras.
     */
    private boolean isFromMyBook = false;
    private String bookPath = "";
    private String bookId = "";
    private String bookName = "";
    private String chapterName = "";
    private int chapterNum = 1;
    private boolean isFromBookActivity = false;
    /**
     * Non-null only while the bobbing animation runs; startGameAnimation and stopGameAnimation use
     * null as the "not running" marker.
     */
    private ObjectAnimator gameAnimator;
     
    private int themeNum = 0;

     
    /**
     * Page order matters: index 0 is the catalog and index 1 the bookmarks, which onPageSelected
     * and the restored-fragment tags rely on.
     */
    private ArrayList<Fragment> fragments;
    private DirectoryFragment catalogFragment;
    private BookmarkFragment bookmarkFragment;
    private Bundle intentExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_dirmark_layout);
        // loadArguments must run before initViews, because initViews reads the loaded fields into
        // the fragment bundles and the title.
        intentExtras = getIntent().getExtras();
        loadArguments(intentExtras);
        EventBus.getDefault().register(this);
        initViews();
        // Launches from the reader or from the user's own book slide in with one animation; every
        // other launch uses the pop-up-down enter animation.
        if (isFromBookActivity || isFromMyBook) {
            overridePendingTransition(R.anim.anim_mylist_enter, R.anim.slide_out_left);
        } else
            overridePendingTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left);
        viewPager.setCurrentItem(0);
    }

     
    /**
     * A null bundle leaves every field at its default; with a bundle, missing String keys become
     * null and missing numeric or boolean keys become 0 or false.
     */
    private void loadArguments(Bundle bundle) {
        if (bundle != null) {
            bookName = bundle.getString(bookNameKey);
            bookId = bundle.getString(MyDirMarkActivity.bookIdKey);
            chapterNum = bundle.getInt(chapterNumKey);
            // getInt returns 0 for a missing key, so both a missing and an explicit 0 chapter map
            // to chapter 1.
            if (chapterNum == 0) {
                chapterNum = 1;
            }
            chapterName = bundle.getString(chapterNameKey);
            themeNum = bundle.getInt(themeNumKey);
            isFromBookActivity = bundle.getBoolean(isFromBookActivityKey);
            isFromMyBook = bundle.getBoolean(isFromMyBookActivityKey);
            bookPath = bundle.getString(bookPathKey);
            hasToc = bundle.getBoolean(hasTocKey, false);
        }
    }

     
    /**
     * Wires every view, builds both pager pages and sets the initial order label; it depends on
     * the fields loaded by loadArguments.
     */
    private void initViews() {
        statusView = (TDStatusView) findViewById(R.id.status_view);
        viewPager = findViewById(R.id.mydirectorymark_layout_viewpager);
        gameEntry = (FrameLayout) findViewById(R.id.dir_game);
        gameRedDot = (TextView) findViewById(R.id.bookshelf_game_red);
        gameEntry.setOnClickListener(this);
        adWebView = (WebView) findViewById(R.id.mydirectorymark_layout_ad_wv);
        adWebView.setBackgroundColor(Color.TRANSPARENT);
        setupWebView();
        fragments = new ArrayList<Fragment>();
        // Catalog arguments carry the chapter and TOC flags, which the bookmark bundle below does
        // not.
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putBoolean("isFromBookActivity", isFromBookActivity);
        bundle.putBoolean("has_toc", hasToc);
        bundle.putString("chapterName", chapterName);
        bundle.putInt("chapterNum", chapterNum);
        bundle.putInt("themeNum", themeNum);
        bundle.putBoolean("isFromMyBookActivity", isFromMyBook);
        bundle.putString("bookPath", bookPath);
        // After a recreate the pager keeps its restored pages, so those are the ones to drive.
        Fragment restoredCatalog = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        catalogFragment = restoredCatalog instanceof DirectoryFragment ? (DirectoryFragment) restoredCatalog : DirectoryFragment.newInstance(bundle);
        // A restored catalog keeps its own saved arguments, since the new bundle is only used when
        // a fresh instance is created.
        Fragment restoredMarks = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        bookmarkFragment = restoredMarks instanceof BookmarkFragment ? (BookmarkFragment) restoredMarks : new BookmarkFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("bookId", bookId);
        bundle1.putBoolean("isFromBookActivity", isFromBookActivity);
        bundle1.putInt("themeNum", themeNum);
        bundle1.putBoolean("isFromMyBookActivity", isFromMyBook);
        bundle1.putString("bookPath", bookPath);
        // The bookmark fragment gets these arguments whether it is new or restored.
        bookmarkFragment.setArguments(bundle1);
        fragments.add(catalogFragment);
        fragments.add(bookmarkFragment);
        BookDirectoryPagerAdapter adapter = new BookDirectoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

         
        tabStrip = (TaduTabStrip) findViewById(R.id.tab_strip);
        tabStrip.setViewPager(viewPager);
        // The tab strip forwards page changes to this activity, which drives onPageSelected.
        tabStrip.setOnPageChangeListener(this);

        backIcon = (ImageView) findViewById(R.id.mydirectorymark_title_back_iv);
        backIcon.setOnClickListener(this);
        bookNameText = (TextView) findViewById(R.id.mydirectorymark_bookname_tv);
        bookNameText.setText(bookName);
        orderText = (TextView) findViewById(R.id.mydirectorymark_title_order);
        orderIcon = (ImageView) findViewById(R.id.mydirectorymark_order_iv);
        // The label and icon pair set for "asc" is the same pair onClick sets after switching back
        // to "asc", and the same holds for "desc"; a stored value that is neither leaves the
        // layout's defaults. When opened from the user's own book, the order controls are removed
        // from the layout.
        if (!isFromMyBook) {
            String order = PreferenceUtils.getString(bookId, "asc");
            orderText.setOnClickListener(this);
            if ("asc".equals(order)) {
                orderText.setText("倒序");
                orderIcon.setImageResource(R.drawable.dir_dao_icon);
            } else if ("desc".equals(order)) {
                orderText.setText("正序");
                orderIcon.setImageResource(R.drawable.dir_zheng_icon);
            }
        } else {
            orderText.setVisibility(View.GONE);
            orderIcon.setVisibility(View.GONE);
        }

         
        startGameAnimation();
         
        updateGameRedDot();
         
        updateGameEntryVisibility();
    }

     
    /**
     * JavaScript and DOM storage are on for the bundled ad page.
     */
    private void setupWebView() {
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.getSettings().setSaveFormData(false);
        adWebView.getSettings().setBuiltInZoomControls(false);
        adWebView.requestFocusFromTouch();
        adWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        adWebView.getSettings().setDomStorageEnabled(true);
        adWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
        adWebView.setVerticalScrollBarEnabled(false);// 隐藏垂直滚动条
        adWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        adWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Returning true keeps the WebView from navigating on its own; a URL that
                // BrowserLauncher does not handle is loaded in this same WebView.
                if (!BrowserLauncher.handleUrl(MyDirMarkActivity.this, url, null)) {
                    adWebView.loadUrl(url);
                }
                return true;
            }
        });
        adWebView.loadUrl("file:///android_asset/ad/advertising.html");

    }

    // Lets the game entry float up and down endlessly
    public void startGameAnimation() {
        if (gameAnimator == null) {
            // Moves the entry between 10 px below and 10 px above its place; with REVERSE each 700
            // ms leg runs back and forth, a full cycle being 1400 ms.
            gameAnimator = ObjectAnimator.ofFloat(gameEntry, "translationY", 10f, -10f);
            gameAnimator.setDuration(700);
            gameAnimator.setRepeatCount(ValueAnimator.INFINITE);
            gameAnimator.setRepeatMode(ValueAnimator.REVERSE);
            gameAnimator.start();
        }
    }

     
    public void stopGameAnimation() {
        if (gameAnimator != null) {
            // Cancelling and nulling the animator lets a later startGameAnimation build a fresh
            // one.
            gameEntry.clearAnimation();
            gameAnimator.cancel();
            gameAnimator = null;
        }
    }

    // The red dot stays hidden while the stored timestamp of the last game entry click matches the current time check
    public void updateGameRedDot() {
        // A timestamp that was never stored defaults to 0, which falls on a different day from
        // now, so the dot shows until the entry is first clicked.
        long timestamp = PreferenceUtils.getLong("dir_game_red_dot", 0L);
        if (DateUtils.isSameDay(timestamp, CommonUtils.getCurrentTime())) {
            gameRedDot.setVisibility(View.GONE);
        } else {
            gameRedDot.setVisibility(View.VISIBLE);
        }
    }

     
    private void updateGameEntryVisibility() {
        // If any of these is missing, the entry keeps whatever visibility the layout gave it.
        if (gameEntry == null || ApplicationData.instance == null || ApplicationData.instance.getDataManager() == null) return;
        int open = ApplicationData.instance.getDataManager().getGameOpenState();
        // Net effect: the entry is visible only when the game open state is exactly 1; any other
        // value hides it.
        int code = open == 1 ? View.VISIBLE : View.GONE;
        boolean visibility = (code != View.GONE);
        gameEntry.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Status type 80 also swaps the book title for the offline text before the status view is
     * updated.
     */
    public void showStatus(int type) {
        if (type == 80) {
            bookNameText.setText(getResources().getString(R.string.book_offline));
        }
        statusView.setStatus(type);
    }

    public void setOrderVisible(boolean visible) {
        // INVISIBLE keeps the controls' space in the title bar, so the layout does not shift when
        // switching pages.
        orderText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        orderIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles the back icon, the order toggle and the game entry; all three were given this
        // listener in initViews.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.mydirectorymark_title_back_iv:
                finish();
                break;
            case R.id.mydirectorymark_title_order:
                if (!isFromMyBook) {
                    // Example: stored "asc" is tracked as an inverted-order click, the label
                    // switches to the "desc" pair and "desc" is saved under the book id.
                    String order = PreferenceUtils.getString(bookId, "asc");
                    if ("asc".equals(order)) {
                        EventTracker.trackClick("catalog_invertedorder");
                        orderText.setText("正序");
                        orderIcon.setImageResource(R.drawable.dir_zheng_icon);
                        PreferenceUtils.putString(bookId, "desc");
                    } else if ("desc".equals(order)) {
                        EventTracker.trackClick("catalog_positiveorder");
                        orderText.setText("倒序");
                        orderIcon.setImageResource(R.drawable.dir_dao_icon);
                        PreferenceUtils.putString(bookId, "asc");
                    }
                    // With a connection the catalog is fetched again in the new order; offline,
                    // showDirectory is called with null.
                    if (CommonUtils.getNetworkInfo().isConnectToNetwork())
                        catalogFragment.reloadFromNetwork();
                    else
                        catalogFragment.showDirectory((BookDirectoryList) null);
                }
                break;
            case R.id.dir_game:
                 
                EventTracker.trackClick("gameCenter_catalogue");
                 
                // Opening the game center also hides the red dot and stores now as the click time,
                // which updateGameRedDot compares against.
                openBrowser(Constants.GAME_CENTER_URL, 192);
                gameRedDot.setVisibility(View.GONE);
                PreferenceUtils.putLong("dir_game_red_dot", CommonUtils.getCurrentTime());
                break;
        }
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish and only for the two launch paths that
        // used the slide-in enter animation.
        super.finish();
        if (isFromBookActivity || isFromMyBook) {
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_mylist_exit);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the catalog, where the order toggle applies; on the bookmark page it is
        // hidden, unless it was already removed for the user's own book.
        if(position == 0) {
            if (!isFromMyBook) setOrderVisible(true);
            EventTracker.trackDisplay("catalogue_display");
            EventTracker.trackClick("catalog_catalog");
        } else {
            if (!isFromMyBook) setOrderVisible(false);
            EventTracker.trackClick("catalog_bookmark");
        }
    }

    @Override
    protected void onDestroy() {
         
        // The infinite animator is cancelled before teardown so it stops driving the detached
        // view.
        stopGameAnimation();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

     
    /**
     * Receives every String posted on the default EventBus; only "event_refresh_mydir" has an
     * effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String state) {
        if (TextUtils.equals(state, "event_refresh_mydir")) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // After the base refresh, the catalog fragment reloads its directory.
        super.refresh();
        catalogFragment.refreshDirectory();
    }
}
