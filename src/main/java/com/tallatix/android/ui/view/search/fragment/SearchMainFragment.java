/*
 * Builds the idle search screen from four parts: a history tag list read from SearchHistoryDao, a
 * hot tag list first filled from SearchHotDao and then replaced by the server's hot tips, an
 * optional operation image, and a search ad. initView sets up all four in one pass. A tag click in
 * either list sets a search type on the host SearchBookActivity and hands it the tag, so the host
 * must be that activity. onClick handles the hot-word shuffle and history clearing, and
 * addHistoryTag lets the host push a new entry into the history view.
 */
package com.tallatix.android.ui.view.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.database.ormlite.cache.SearchHistoryDao;
import com.tallatix.android.common.database.ormlite.cache.SearchHotDao;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.manager.TagConverter;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.sdk.view.TDSearchAdvertView;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.model.json.SearchHotTips;
import com.tallatix.android.model.json.result.SearchOperate;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.SearchApi;
import com.tallatix.android.network.api.SearchOperateApi;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.search.SearchBookActivity;
import com.tallatix.android.ui.widget.epubcover.roundedcorners.RoundedCornersTransformation;
import com.tallatix.android.ui.widget.taglist.TDTagView;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索主页面，搜索历史、热门搜索词推荐
 */
public class SearchMainFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "tag_search_main";

    /**
     * String form of the reading-preference value from ReadingPreferenceManager; it is the only
     * argument of the hot-tips request.
     */
    private String userId;
    private TDTagView historyTagList;
    private SearchHistoryDao historyDao;
    private TDTagView hotTagList;
    private SearchHotDao hotDao;
    /**
     * Both tag lists start empty and are replaced in initHistoryView and initHotTags by the list
     * each DAO returns.
     */
    private List<Tag> historyTags = new ArrayList<>();
    /**
     * This one list object is passed to hotTagList, refilled in place by the network response and
     * shuffled in place by the refresh button, so all three paths work on the same list.
     */
    private List<Tag> hotTags = new ArrayList<>();
    private View blockTagHistory;
    private ImageView deleteHistoryTag;
    private TextView refreshTagText;
    private ImageView operationImage;
    private ViewGroup adRootLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_search, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        userId = String.valueOf(ReadingPreferenceManager.getInstance().getReadLike());

        blockTagHistory = findView(R.id.block_tag_history);
        historyTagList = (TDTagView) findView(R.id.history_tag_list);
        hotTagList = (TDTagView) findView(R.id.hot_tag_list);
        deleteHistoryTag = (ImageView) findView(R.id.delete_history_tag);
        refreshTagText = (TextView) findView(R.id.text_tag_refresh);
        operationImage = (ImageView) findView(R.id.image_operation);
        adRootLayout = (ViewGroup) findView(R.id.search_layout_ad_root);

        refreshTagText.setOnClickListener(this);

        // These init calls must come after the findView lookups above, because each one
        // dereferences those views straight away.
        initHistoryView();
        initHotTags();
        loadOperateAd();
        initAdvert();
    }

    private void initHistoryView() {
        historyDao = new SearchHistoryDao();
        historyTags = historyDao.getSearchTags();
        deleteHistoryTag.setOnClickListener(this);
        historyTagList.setOnTagClickListener((position, tag) -> onHistoryTagClick(position, tag));
        // The tag view reports its item count, and a count of zero hides the whole history block.
        historyTagList.setOnItemCountListener(count -> updateHistoryVisibility(count));
        // The history tags are limited to two display lines in the view.
        historyTagList.setMaxLines(2);
        historyTagList.setTags(historyTags);
    }

    private void onHistoryTagClick(int position, Tag tag) {
        EventTracker.trackEvent("Search_History");
        // search source: history
        ((SearchBookActivity) activity).setSearchType(1);
        ((SearchBookActivity) activity).search(tag);
    }

    private void updateHistoryVisibility(int count) {
        blockTagHistory.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void initHotTags() {
        hotDao = new SearchHotDao();
        hotTagList.setOnTagClickListener((position, tag) -> onHotTagClick(position, tag));

        // The cached tags are shown first, before the request below returns.
        hotTags = hotDao.getHotTags();
        hotTagList.setTags(hotTags);

        ApiClient.getInstance().getApi(SearchApi.class).getSearchHotTips(userId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleTips((SearchHotTips) o);
                    }

                    protected void handleTips(SearchHotTips body) {
                        List<Tag> tipTags = TagConverter.convertHotTips(body);
                        // The list is only replaced when TagConverter yields at least one tag; an
                        // empty reply leaves the cached tags both on screen and in the DAO.
                        if (!CommonUtils.isEmpty(tipTags)) {
                            hotTags.clear();
                            hotTags.addAll(tipTags);
                            hotTagList.setTags(hotTags);
                            // The new list is written back through hotDao.replaceAll, the same DAO
                            // whose getHotTags filled the view above.
                            hotDao.replaceAll(hotTags);
                        }
                    }
                });
    }

    private void onHotTagClick(int position, Tag tag) {
        EventTracker.trackEvent("Search_Hotword");
        // search source: hot words
        ((SearchBookActivity) activity).setSearchType(2);
        ((SearchBookActivity) activity).search(tag);
    }

    private void loadOperateAd() {
        ApiClient.getInstance().getApi(SearchOperateApi.class).getSearchOperate()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleOperate((SearchOperate) o);
                    }

                    protected void handleOperate(SearchOperate operate) {
                        // With no picture URL, the image view keeps the visibility the layout gave
                        // it and gets no click listener.
                        if (!TextUtils.isEmpty(operate.getPicture())) {
                            operationImage.setVisibility(View.VISIBLE);

                            Glide.with(activity)
                                    .load(operate.getPicture())
                                    .fitCenter()
                                    .transform(RoundedCornersTransformation.createDefault())
                                    .into(operationImage);

                            operationImage.setOnClickListener(view -> onOperateClick(operate, view));
                        }
                    }

                    private void onOperateClick(SearchOperate operate, View view) {
                        EventTracker.trackEvent("Search_Operation");
                        UrlRouter.routeUrl(operate.getLinkUrl(), activity);
                    }
                });
    }

    private void initAdvert() {
        // The ad view is created in code and added to adRootLayout, and it reports visibility
        // changes through the callback into updateAdVisibility.
        adRootLayout.addView(new TDSearchAdvertView(activity, isVisible -> updateAdVisibility(isVisible)));
    }

    private void updateAdVisibility(boolean isVisible) {
        adRootLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Called from outside this class to show a new history tag; it only updates the view and
     * writes nothing to historyDao here.
     */
    public void addHistoryTag(Tag tag) {
        historyTagList.addTag(tag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_tag_refresh:
                EventTracker.trackEvent("Search_Hotword_Change");
                // Shuffles the shared hotTags list in place and sets it again, so refreshing
                // reorders the current tags without a network request.
                Collections.shuffle(hotTags);
                hotTagList.setTags(hotTags);
                break;
            case R.id.delete_history_tag:
                // Clears both the stored history and the view tags, then hides the block directly
                // rather than relying on the count callback.
                historyDao.clearHistory();
                historyTagList.clear();
                blockTagHistory.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // historyTagList is still null if initView never ran before the fragment is destroyed.
        if (historyTagList != null) {
            historyTagList.unregisterDataObserver();
        }
    }
}
