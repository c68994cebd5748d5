/*
 * Shows one channel's categories in a grid and opens a category's book list on tap, requesting the
 * list only once the page is first shown. The host creates the fragment with newInstance and calls
 * onPageSelected or onDefaultSelected when the page becomes visible. Because that call may arrive
 * before initView has found the views, mSelected remembers it and initView starts the load
 * instead. mLoaded is set only by a successful response, so a failed channel is requested again
 * the next time the page is selected. The grid adapter reads straight from mCategories, which
 * onSuccess refills.
 */
package com.tallatix.android.ui.view.booklist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.booklist.CategoryBookListActivity;
import com.tallatix.android.ui.widget.TDStatusView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 分类页的一个频道（男生、女生、出版、二次元）：列出频道下的分类，点击进入分类书籍列表。
 * 第一次显示时才请求。
 */
public class BookListFragment extends BaseFragment {

    /**
     * 各页对应的频道 id（与书单、会员书库的频道取值相同）
     */
    private static final int[] CHANNEL_IDS = {98, 122, 79, 270};

    /**
     * Argument key for the page index, which picks an entry of CHANNEL_IDS.
     */
    private static final String KEY_INDEX = "index";

    /**
     * 频道分类接口
     */
    public interface CategoryChannelApi {
        /**
         * Fetches the category list of one channel, whose id is taken from CHANNEL_IDS.
         */
        @GET("/ci/category/channel")
        Observable<BaseResponse<CategoryChannel>> getCategories(@Query("categoryChannelId") int channelId);
    }

    /**
     * 一个频道的分类列表
     */
    public static class CategoryChannel {
        /**
         * May be null; loadCategories treats null the same as an empty list.
         */
        private List<Category> categoryList;

        public List<Category> getCategoryList() {
            return categoryList;
        }
    }

    /**
     * 一个分类：id、名称、书籍数
     */
    public static class Category {
        private String categoryId;
        private String categoryName;
        private int bookCount;

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public int getBookCount() {
            return bookCount;
        }
    }

    /**
     * Page position from the arguments. It is clamped when used, so 7 maps to the last id, 270,
     * and -1 maps to 98.
     */
    private int mIndex;
    private GridView mGridView;
    private TDStatusView mStatusView;
    private final List<Category> mCategories = new ArrayList<>();
    private CategoryAdapter mAdapter;
    /**
     * Set once the page has been shown, so initView can start the load when the selection came
     * before the views existed.
     */
    private boolean mSelected;
    /**
     * True only after a successful response. A failure leaves it false, so the next selection
     * retries.
     */
    private boolean mLoaded;

    public static BookListFragment newInstance(int index) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to the first channel.
        mIndex = getArguments() == null ? 0 : getArguments().getInt(KEY_INDEX);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_channel, container, false);
    }

    @Override
    public void initView() {
        mGridView = (GridView) findView(R.id.category_grid);
        mStatusView = (TDStatusView) findView(R.id.status_view);
        mAdapter = new CategoryAdapter();
        mGridView.setAdapter(mAdapter);
        // The position indexes mCategories directly because the adapter's rows are exactly that
        // list.
        mGridView.setOnItemClickListener((parent, view, position, id) -> openCategory(mCategories.get(position)));
        mStatusView.setOnStatusClickListener((status, isButton) -> {
            // Only the status set in onError (32) reacts to clicks, and it retries the request.
            if (status == 32) {
                loadCategories();
            }
        });
        // Covers onPageSelected having run before the views were found, when it could not start
        // the load itself.
        if (mSelected) {
            loadCategories();
        }
    }

    /**
     * 分类页打开时默认显示的这一页
     */
    public void onDefaultSelected(int position) {
        onPageSelected(position);
    }

    /**
     * 翻到这一页：第一次显示时请求分类
     */
    public void onPageSelected(int position) {
        mSelected = true;
        // mGridView is null until initView, and in that case the load is left to initView. After a
        // success, later selections do nothing.
        if (!mLoaded && mGridView != null) {
            loadCategories();
        }
    }

    private void loadCategories() {
        // 48 is shown while the request runs. On success it becomes 64 when the list is empty or 8
        // otherwise; on failure it becomes 32.
        mStatusView.setStatus(48);
        // Clamps the index into 0..3 so every index yields a channel id; for example, index 2
        // gives 79.
        int channelId = CHANNEL_IDS[Math.max(0, Math.min(mIndex, CHANNEL_IDS.length - 1))];
        ApiClient.getInstance().create(CategoryChannelApi.class)
                .getCategories(channelId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<CategoryChannel>(activity) {
                    @Override
                    protected void onSuccess(CategoryChannel data) {
                        mLoaded = true;
                        // Clearing before adding replaces the list rather than appending to it, so
                        // a retry does not duplicate categories.
                        mCategories.clear();
                        if (data != null && data.getCategoryList() != null) {
                            mCategories.addAll(data.getCategoryList());
                        }
                        mAdapter.notifyDataSetChanged();
                        mStatusView.setStatus(mCategories.isEmpty() ? 64 : 8);
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, CategoryChannel data) {
                        super.onError(e, message, code, data);
                        // Rows from an earlier success stay in mCategories; only the status
                        // changes.
                        mStatusView.setStatus(32);
                    }
                });
    }

    private void openCategory(Category category) {
        // The event name carries the category id, for example category_ followed by that id.
        EventTracker.trackFormat("category_%s", category.getCategoryId());
        Intent intent = new Intent(activity, CategoryBookListActivity.class);
        intent.putExtra(CategoryBookListActivity.EXTRA_ID, category.getCategoryId());
        intent.putExtra(CategoryBookListActivity.EXTRA_TITLE, category.getCategoryName());
        startActivity(intent);
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public Category getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_channel, parent, false);
            }
            // Views are inflated only when none is passed in for recycling. Both texts are set on
            // every call so a recycled row keeps no stale values. A count of zero or less shows an
            // empty string instead of a number.
            Category category = mCategories.get(position);
            ((TextView) convertView.findViewById(R.id.category_name)).setText(category.getCategoryName());
            ((TextView) convertView.findViewById(R.id.category_count)).setText(
                    category.getBookCount() > 0 ? CommonUtils.formatCount(category.getBookCount()) + "本" : "");
            return convertView;
        }
    }
}
