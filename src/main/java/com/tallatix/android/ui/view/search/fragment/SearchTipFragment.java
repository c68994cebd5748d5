/*
 * Shows keyword suggestions in a vertical list. loadTips fetches tips for a keyword and fills
 * SearchTagAdapter, and a tapped tip is passed to the host SearchBookActivity as a new search. A
 * request counter ensures only the newest response reaches the list.
 */
package com.tallatix.android.ui.view.search.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.SearchTips;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.SearchApi;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.search.SearchBookActivity;
import com.tallatix.android.ui.view.search.adapter.SearchTagAdapter;
import com.tallatix.android.ui.widget.taglist.TagAdapter;
import com.tallatix.android.ui.widget.taglist.model.Tag;

public class SearchTipFragment extends BaseFragment implements TagAdapter.OnItemClickListener {
    public static final String TAG = "tag_search_tip";

    private RecyclerView tipList;
    private SearchTagAdapter tipAdapter;
    /**
     * Incremented by every loadTips call; each response compares the id it captured against this
     * value.
     */
    private int tipRequestId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_tip, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        tipAdapter = new SearchTagAdapter(activity);
        tipList = (RecyclerView) findView(R.id.search_tip_list);

        tipAdapter.setTagListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        tipList.setLayoutManager(layoutManager);
        tipList.setAdapter(tipAdapter);
    }

    /**
     * This returns early before initView has run, since tipAdapter would still be null. Old tips
     * are cleared at once so they do not show while the new request is in flight.
     */
    public void loadTips(String keyword) {
        if (!isViewCreated()) {
            return;
        }
        tipAdapter.clearTags();
        final int requestId = ++tipRequestId;
        ApiClient.getInstance().getApi(SearchApi.class).getSearchTips(keyword)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(activity) {
                    @Override
                    protected void onSuccess(Object o) {
                        handleTips((SearchTips) o);
                    }

                    protected void handleTips(SearchTips result) {
                        // Drops out-of-order replies. Example: loadTips("a") takes id 1 and
                        // loadTips("ab") takes id 2. If the reply for "a" arrives last, 1 != 2, so
                        // it is ignored.
                        if (requestId != tipRequestId) {
                            return;
                        }
                        // The keyword is set together with the tags, so the adapter always holds
                        // the keyword that produced the tags it shows.
                        tipAdapter.setKeyword(keyword);
                        tipAdapter.setTags(result.getSearchLeno());
                    }
                });
    }

    @Override
    public void onItemClick(int position, Tag tag) {
        EventTracker.trackEvent("Search_Association");
        // search source: association tips
        ((SearchBookActivity) activity).setSearchType(4);
        ((SearchBookActivity) activity).search(tag);
    }
}
