/*
 * Runs the community search screen: a hot-word tag panel, a search field, and a paged result list
 * backed by a shared list and adapter. Hot words from the preference cache are shown first and
 * then replaced by a server fetch, which is cached again. Each new search clears the list, raises
 * a generation counter and asks for offset 0. Load-more asks with the current row count as the
 * offset, and a response is dropped when a newer search has started since its request. Asking a
 * question first checks qualification, then shows a join dialog or opens the question URL of the
 * last accepted result.
 */
package com.tallatix.android.ui.view.yutang;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.KeyboardUtil;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.model.json.result.YuTangOpenResult;
import com.tallatix.android.model.json.result.YuTangSearchHotWordResult;
import com.tallatix.android.model.json.result.YuTangSearchResult;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CommunityApi;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.user.UserSpaceActivity;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.OnRefreshListener;
import com.tallatix.android.ui.widget.taglist.TDTagView;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YuTangSearchActivity extends BaseActivity implements OnRefreshListener {
    private TDStatusView statusView;

    private EditText etSearch;

    private ImageButton clearButton;

    private TextView noDataQuestion;

    private ListView listView;

    private LinearLayout hotWordLayout;

    private RelativeLayout noDataLayout;

    private LinearLayout bottomLayout;

    private TDRefreshLayout refreshLayout;

    private TDTagView hotTagView;

    private ImageView searchButton;

    private YuTangSearchAdapter adapter;

    /**
     * The adapter holds this same list from initViews on, so it is only changed in place and each
     * change is followed by notifyDataSetChanged.
     */
    private List<YuTangSearchResult.SearchResult> results = new ArrayList<>();

    /**
     * A one-shot flag: requestSearchPage reads it and then sets it back to true, so refresh and
     * load-more hide the full-screen loading state only for their own request.
     */
    private boolean showLoading = true;

    /**
     * Set by onLoadMore and cleared by performSearch; handleSearchResult reads it to decide
     * whether the list jumps back to the top.
     */
    private boolean isLoadingMore;

    /**
     * The last accepted response, read for isEnd, the screen flags and the question URL.
     */
    private YuTangSearchResult searchResult;

    /**
     * Raised once for each non-empty search, and each request captures it. For example, a search
     * for "a" runs as generation 1 and a search for "ab" as generation 2; a late reply to "a"
     * carries 1, which is not 2, so it is ignored.
     */
    private int searchGeneration;

    /**
     * The keyword of the latest non-empty search, kept apart from the field so that load-more
     * pages belong to it.
     */
    private String lastKeyword;

    /**
     * position indexes results directly; the second argument to openBrowser is 4 when the last
     * response's community flag is set and 8 otherwise.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (searchResult.isCommunityScreen())
                openBrowser(results.get(position).getUrl(), 4);
            else
                openBrowser(results.get(position).getUrl(), 8);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yutang_search);
        initViews();
    }

    public void initViews() {
        statusView = findViewById(R.id.status);
        statusView.setVisibility(View.GONE);
        bottomLayout = findViewById(R.id.yutang_search_bottom_layout);
        etSearch = (EditText) findViewById(R.id.yutang_search_title_et);
        clearButton = (ImageButton) findViewById(R.id.yutang_search_delete);
        searchButton = (ImageView) findViewById(R.id.yutang_search_button);
        hotTagView = (TDTagView) findViewById(R.id.hot_tag_list);
        hotWordLayout = (LinearLayout) findViewById(R.id.yutang_search_hot_word_layout);
        refreshLayout = (TDRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        listView = (ListView) findViewById(R.id.yutang_search_listview);
        noDataLayout = (RelativeLayout) findViewById(R.id.yutang_search_no_data_layout);
        noDataQuestion = (TextView) findViewById(R.id.yutang_search_no_data_question);

        adapter = new YuTangSearchAdapter(this, results);
        listView.setAdapter(adapter);

        findViewById(R.id.yutang_search_back).setOnClickListener(this);
        findViewById(R.id.yutang_search_question).setOnClickListener(this);
        findViewById(R.id.yutang_search_bottom_layout).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        noDataQuestion.setOnClickListener(this);

        etSearch.addTextChangedListener(textWatcher);
        etSearch.setOnEditorActionListener(editorActionListener);
        hotTagView.setOnTagClickListener((position, view) -> selectHotTag(position, view));
        listView.setOnItemClickListener(itemClickListener);
        statusView.setOnStatusClickListener(statusClickListener);

        // The keyboard opens at once, and cached hot words are shown before the network reply
        // arrives.
        KeyboardUtil.showSoftInput(etSearch);
        restoreHotWords();
    }

    private void selectHotTag(int position, Tag tag) {
        // The cursor is moved to the end of the tag text before searching, and the keyboard is
        // hidden only afterwards.
        etSearch.setText(tag.getName());
        etSearch.setSelection(tag.getName().length());
        performSearch();
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    public void onClickCombo(View view) {
        super.onClickCombo(view);
        switch (view.getId()) {
            case R.id.yutang_search_back:
                finish();
                break;
            case R.id.yutang_search_button:
                KeyboardUtil.hideSoftInput(this);
                performSearch();
                break;
            case R.id.yutang_search_delete:
                // Clearing the text also fires onTextChanged, which hides the clear button,
                // results, no-data panel, bottom bar and status view.
                etSearch.setText("");
                hotWordLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                KeyboardUtil.showSoftInput(etSearch);
                break;
            case R.id.yutang_search_no_data_question:
                checkQualification();
                break;
            case R.id.yutang_search_question:
                checkQualification();
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The adapter keyword is cleared on every edit and set again only by performSearch, so
            // rows shown after an edit no longer carry the old keyword.
            adapter.setKeyword("");
            if (s == null || s.length() == 0) {
                clearButton.setVisibility(View.GONE);
                hotWordLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
            } else
                clearButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed; every other action returns false and
            // gets default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                KeyboardUtil.hideSoftInput(YuTangSearchActivity.this);
                return true;
            }
            return false;
        }
    };

    /**
     * With an empty field nothing is requested or cleared, and only the adapter keyword and
     * isLoadingMore are reset. In that case a false showLoading set by onRefresh stays in place
     * for the next request.
     */
    public void performSearch() {
        String keyword = etSearch.getText().toString();
        adapter.setKeyword(keyword);
        if (keyword != null && keyword.length() > 0) {
            // Cleared before the request because responses are appended, not replaced. The adapter
            // is notified right away so it never holds stale rows.
            searchGeneration++;
            lastKeyword = keyword;
            results.clear();
            adapter.notifyDataSetChanged();
            requestSearchPage(keyword, 0);
        }
        // Any result that follows a fresh search scrolls the list back to the top.
        isLoadingMore = false;
    }

    /**
     * page is passed through unchanged: performSearch sends 0, and onLoadMore sends the number of
     * rows already loaded, so 20 loaded rows ask with 20.
     */
    public void requestSearchPage(String keyword, int page) {
        if (showLoading) {
            statusView.setVisibility(View.VISIBLE);
            // loading state
            statusView.setStatus(48);
        }
        showLoading = true;
        // Captured when the request starts so that every callback of this request can check it
        // against the counter at the time it runs.
        final int generation = searchGeneration;
        // Callbacks are observed on the main thread, so they can update the views and the shared
        // list directly.
        ApiClient.getInstance().create(CommunityApi.class).searchCommunity(keyword, page)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(this) {

                    @Override
                    protected void onSuccess(Object object) {
                        handleSearchResult((YuTangSearchResult) object);
                    }

                    @Override
                    public void onError(Throwable throwable, String message, int code, Object data) {
                        handleError(throwable, message, code, (YuTangSearchResult) data);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // A stale response set nothing (searchResult may still be null); the
                        // current request finishes the refresh and load-more states.
                        if (generation != searchGeneration)
                            return;
                        refreshLayout.finishRefresh();
                        // isEnd of the page just accepted decides whether the footer can load
                        // again or shows that no more data exists.
                        if (!searchResult.isEnd())
                            refreshLayout.finishLoadMore();
                        else
                            refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                    // For example, with 20 rows loaded, an empty next page keeps the list visible
                    // because results is not empty. Only an empty first page shows the no-data
                    // panel.
                    protected void handleSearchResult(YuTangSearchResult result) {
                        if (generation != searchGeneration)
                            return;
                        statusView.setVisibility(View.GONE);
                        // A null or empty list with nothing loaded yet shows the no-data panel.
                        // Otherwise the list and the bottom bar are shown.
                        if ((result.getCommunityDocss() == null || result.getCommunityDocss().size() == 0) && results.isEmpty()) {
                            hotWordLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);
                        } else {
                            hotWordLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                        // Stored before onComplete runs, which reads isEnd from it.
                        searchResult = result;
                        if (result.getCommunityDocss() != null)
                            results.addAll(results.size(), result.getCommunityDocss());
                        adapter.notifyDataSetChanged();
                        // A load-more page keeps the current scroll position, while a new search
                        // starts at the first row.
                        if (!isLoadingMore)
                            listView.setSelection(0);
                    }

                    // The base subscriber handles the error first. The error status, which a tap
                    // turns into a retry, is shown only when the reply carried no data body.
                    public void handleError(Throwable throwable, String message, int code, YuTangSearchResult data) {
                        super.onError(throwable, message, code, data);
                        if (data == null)
                            // error state
                            statusView.setStatus(32);
                    }
                });
    }

    /**
     * There is no error override, so a failed fetch goes only to the base subscriber and the
     * cached tags stay on screen.
     */
    public void loadHotWords() {
        ApiClient.getInstance().create(CommunityApi.class).getHotWords()
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(this) {

                    @Override
                    protected void onSuccess(Object object) {
                        handleHotWords((YuTangSearchHotWordResult) object);
                    }

                    protected void handleHotWords(YuTangSearchHotWordResult result) {
                        // The cache is written before the tags are replaced, so the next launch
                        // shows this list straight away.
                        saveHotWords(result.getHotWords());
                        List<Tag> tags = toTags(result.getHotWords());
                        hotTagView.setTags(tags);
                    }
                });
    }

    public void restoreHotWords() {
        // The cache is one string with words joined by "-": "a-b-c" comes back as three tags. A
        // word that itself contains "-" comes back as several tags.
        String hotWordString = PreferenceUtils.getString("yutang_search_hot_word", null);
        if (hotWordString != null && hotWordString.length() > 0) {
            List<Tag> tags = toTags(Arrays.asList(hotWordString.split("-")));
            hotTagView.setTags(tags);
        }
        loadHotWords();
    }

    /**
     * Joins with "-" and drops the trailing one, so ["x", "y"] builds "x-y-" and stores "x-y". An
     * empty list builds "" and leaves the earlier cache in place.
     */
    public void saveHotWords(List<String> hotWords) {
        StringBuffer sb = new StringBuffer();
        for (String hotWord : hotWords) {
            sb.append(hotWord);
            sb.append("-");
        }
        String s = sb.toString();
        if (s != null && s.length() > 0)
            PreferenceUtils.putString("yutang_search_hot_word", s.substring(0, s.length() - 1));
    }

    /**
     * Makes one Tag per word, in list order, with only the name set.
     */
    public List<Tag> toTags(List<String> hotWords) {
        List<Tag> tags = new ArrayList<>();
        Tag tag;
        for (String hotWord : hotWords) {
            tag = new Tag();
            tag.setName(hotWord);
            tags.add(tag);
        }
        return tags;
    }

    /**
     * The request shows a loading dialog while it runs. A qualified value of 0 opens the join
     * dialog, 1 opens the question URL, and any other value does nothing.
     */
    public void checkQualification() {
        ApiClient.getInstance().create(CommunityApi.class).getCommunityQualified()
                .compose(RxSchedulers.applySchedulersWithLoading(this, "正在打开"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(this) {

                    @Override
                    protected void onSuccess(Object object) {
                        handleQualified((YuTangOpenResult) object);
                    }

                    @Override
                    public void onError(Throwable throwable, String message, int code, Object data) {
                        handleError(throwable, message, code, (YuTangOpenResult) data);
                    }

                    protected void handleQualified(YuTangOpenResult result) {
                        switch (result.getQualified()) {
                            case 0:
                                showJoinDialog();
                                break;
                            case 1:
                                // The second argument to openBrowser is 4 when the last search
                                // response's question flag is set and 8 otherwise.
                                if (searchResult.isQuestionScreen())
                                    openBrowser(searchResult.getQuestionUrl(), 4);
                                else
                                    openBrowser(searchResult.getQuestionUrl(), 8);
                                break;
                        }
                    }

                    // The server's message is shown only when the error carried a data body;
                    // otherwise the toast shows the generic network-error string.
                    public void handleError(Throwable throwable, String message, int code, YuTangOpenResult data) {
                        super.onError(throwable, message, code, data);
                        String toastMessage = getString(R.string.network_exception);
                        if (data != null)
                            toastMessage = message;
                        CommonUtils.showToast(toastMessage, false);
                    }
                });
    }

    /**
     * Cancel only closes the dialog. The other button closes it and starts the user space screen,
     * using the application context.
     */
    private void showJoinDialog() {
        final TransparentBaseDialog dialog = new TransparentBaseDialog(this, R.style.TANUNCStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yutang_toase, null);
        dialog.setCustomView(view);
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(), UserSpaceActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * A tap on the error state reruns the search with the text now in the field, which starts a
     * new generation and clears the list.
     */
    TDStatusView.OnStatusClickListener statusClickListener = new TDStatusView.OnStatusClickListener() {
        @Override
        public void onStatusClick(int status, boolean click) {
            // retry from the error state
            if (status == 32)
                performSearch();
        }
    };


    /**
     * Example: with 20 rows loaded, this asks for offset 20 under the current generation, and the
     * reply is appended without scrolling.
     */
    @Override
    public void onLoadMore(@NonNull RefreshEvent event) {
        // Load-more uses the list footer instead of the full-screen loading state. It requests
        // the last searched keyword, even if the field text has changed since.
        showLoading = false;
        isLoadingMore = true;
        requestSearchPage(lastKeyword, results.size());
    }

    /**
     * Refresh restarts from offset 0 with a new generation and an emptied list, and the pull
     * indicator takes the place of the full-screen loading state.
     */
    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        showLoading = false;
        performSearch();
    }
}
