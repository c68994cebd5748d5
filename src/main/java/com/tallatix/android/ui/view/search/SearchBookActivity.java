/*
 * Runs the book search screen: one EditText drives three stacked fragments in a single container,
 * and exactly one of them is shown at a time. An empty box shows the main page, typing shows
 * suggestions, and submitting shows results. search is the single entry point for a query, whether
 * it comes from the box, the launch intent or outside callers, and each of these can set the
 * source type first through setSearchType. The mSettingText flag stops programmatic text changes
 * from switching fragments. EventBus delivers a string event that closes the screen.
 */
package com.tallatix.android.ui.view.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.database.ormlite.cache.SearchHistoryDao;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.KeyboardUtil;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.search.fragment.SearchMainFragment;
import com.tallatix.android.ui.view.search.fragment.SearchResultFragment;
import com.tallatix.android.ui.view.search.fragment.SearchTipFragment;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书籍搜索：输入框为空时显示搜索首页（历史、热词），输入时显示联想词，提交后显示搜索结果。
 * 可带 keyWord（直接搜索）与 from（搜索来源）打开。
 */
@Route(path = "/activity/search")
public class SearchBookActivity extends BaseActivity {

    /**
     * 搜索来源：历史、热词、输入框、联想词
     */
    public static final int SEARCH_TYPE_HISTORY = 1;
    public static final int SEARCH_TYPE_HOT = 2;
    public static final int SEARCH_TYPE_INPUT = 3;
    public static final int SEARCH_TYPE_TIP = 4;

    /**
     * The EventBus string that makes onEventMainThread finish this activity; any other string
     * posted on the bus is ignored.
     */
    private static final String EVENT_CLOSE_SEARCH_RESULT_PAGE = "EVENT_CLOSE_SEARCH_RESULT_PAGE";

    /**
     * Filled from the launch intent by the generated injector; when non-empty, onCreate runs a
     * search for it right away.
     */
    @Autowired
    public String keyWord;
    /**
     * The source type as text, read by parseFrom; used only when keyWord is also present.
     */
    @Autowired
    public String from;

    private EditText mSearchEdit;
    private View mClearView;
    private SearchMainFragment mMainFragment;
    private SearchTipFragment mTipFragment;
    private SearchResultFragment mResultFragment;
    /**
     * The source type reported by getSearchFrom; it starts as the typed-input type and is
     * overwritten by each setSearchType call or by a launch with a keyword.
     */
    private int mSearchType = SEARCH_TYPE_INPUT;
    /**
     * 程序设置输入框文字时为 true，这时不触发联想
     */
    private boolean mSettingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before keyWord and from are read further down in onCreate; otherwise both are
        // still null.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_search_book);
        // Registered here and unregistered in onDestroy, so close events only arrive while the
        // activity exists.
        EventBus.getDefault().register(this);

        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mClearView = findViewById(R.id.search_clear);
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.search_button).setOnClickListener(v -> searchInput());
        mClearView.setOnClickListener(v -> mSearchEdit.setText(""));
        // Handles both the soft keyboard's search action and a hardware Enter key-down, so one
        // physical press searches only once. Returning true consumes the event; every other action
        // falls through to the default handling.
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                searchInput();
                return true;
            }
            return false;
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed, so input of only spaces counts as empty and
                // brings back the main page.
                onInputChanged(s.toString().trim());
            }
        });

        // Has to finish before search is posted below, because search and showFragment use all
        // three fragment fields.
        initFragments();

        if (!TextUtils.isEmpty(keyWord)) {
            final Tag tag = newTag(keyWord);
            // The source type is taken from the intent only for this auto-started search, and it
            // is stored before search runs.
            mSearchType = parseFrom(from);
            // 结果页的视图在首次布局后才创建
            getWindow().getDecorView().post(() -> search(tag));
        }
    }

    /**
     * After recreation the fragment manager already holds fragments under these tags, so those are
     * reused and only the missing ones are added; this avoids duplicate fragments stacking in
     * search_content. commitNow makes them attached before onCreate goes on, and the main page is
     * the one left visible.
     */
    private void initFragments() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment main = manager.findFragmentByTag(SearchMainFragment.TAG);
        Fragment tip = manager.findFragmentByTag(SearchTipFragment.TAG);
        Fragment result = manager.findFragmentByTag(SearchResultFragment.TAG);
        mMainFragment = main instanceof SearchMainFragment ? (SearchMainFragment) main : new SearchMainFragment();
        mTipFragment = tip instanceof SearchTipFragment ? (SearchTipFragment) tip : new SearchTipFragment();
        mResultFragment = result instanceof SearchResultFragment ? (SearchResultFragment) result : new SearchResultFragment();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (main == null) {
            transaction.add(R.id.search_content, mMainFragment, SearchMainFragment.TAG);
        }
        if (tip == null) {
            transaction.add(R.id.search_content, mTipFragment, SearchTipFragment.TAG);
        }
        if (result == null) {
            transaction.add(R.id.search_content, mResultFragment, SearchResultFragment.TAG);
        }
        transaction.show(mMainFragment).hide(mTipFragment).hide(mResultFragment).commitNow();
    }

    /**
     * Hides all three fragments and then shows the requested one in a single transaction. The
     * allowing-state-loss commit lets this run even after the activity state has been saved, for
     * example from a late text callback.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(mMainFragment).hide(mTipFragment).hide(mResultFragment)
                .show(fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * The clear button follows the text on every change, including programmatic ones. Fragment
     * switching and suggestion loading are skipped while mSettingText is set.
     */
    private void onInputChanged(String text) {
        mClearView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (mSettingText) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            showFragment(mMainFragment);
        } else {
            showFragment(mTipFragment);
            mTipFragment.loadTips(text);
        }
    }

    private static Tag newTag(String keyword) {
        Tag tag = new Tag();
        tag.setName(keyword);
        return tag;
    }

    /**
     * Parses the source type, falling back to the typed-input type. For example, "2" gives 2,
     * while null, "" or "abc" give 3. A number outside 1 to 4, such as "9", is returned unchanged.
     */
    private static int parseFrom(String from) {
        if (!TextUtils.isEmpty(from)) {
            try {
                return Integer.parseInt(from);
            } catch (NumberFormatException ignored) {
            }
        }
        return SEARCH_TYPE_INPUT;
    }

    /**
     * Searching from the box or the keyboard always records the typed-input type. Blank input only
     * shows a toast and changes nothing.
     */
    private void searchInput() {
        String keyword = mSearchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            CommonUtils.showToast(getString(R.string.search_keyword_empty), false);
            return;
        }
        EventTracker.trackEvent("Search_Button");
        setSearchType(SEARCH_TYPE_INPUT);
        search(newTag(keyword));
    }

    /**
     * 搜索来源，随搜索请求发送
     */
    public void setSearchType(int searchType) {
        mSearchType = searchType;
    }

    public int getSearchFrom() {
        return mSearchType;
    }

    /**
     * 搜索 tag：记入搜索历史，显示结果页并请求第一页
     */
    public void search(Tag tag) {
        // Ignores a missing or blank tag and any call made while the activity is finishing, which
        // covers the posted search from onCreate arriving after the activity has closed.
        if (tag == null || TextUtils.isEmpty(tag.getName()) || isFinishing()) {
            return;
        }
        // The flag brackets setText, so the text watcher updates only the clear button and does
        // not switch to the suggestions page while the result page is about to be shown.
        mSettingText = true;
        mSearchEdit.setText(tag.getName());
        mSearchEdit.setSelection(mSearchEdit.getText().length());
        mSettingText = false;
        KeyboardUtil.hideKeyboard(mSearchEdit);

        // The query is written to stored history first. The main page list is updated only if its
        // view exists; if not, the main page is expected to read the stored history when it builds
        // its view.
        new SearchHistoryDao().addSearch(tag);
        if (mMainFragment.isViewCreated()) {
            mMainFragment.addHistoryTag(tag);
        }
        // The result fragment is shown even if its view is not yet created, but the first-page
        // request is only sent once the view exists.
        showFragment(mResultFragment);
        if (mResultFragment.isViewCreated()) {
            mResultFragment.startSearch(tag);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the suggestions or results page clears the box without triggering suggestions
        // and returns to the main page. Only back from the main page leaves the activity.
        if (!mMainFragment.isVisible()) {
            mSettingText = true;
            mSearchEdit.setText("");
            mSettingText = false;
            showFragment(mMainFragment);
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if (TextUtils.equals(event, EVENT_CLOSE_SEARCH_RESULT_PAGE)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
