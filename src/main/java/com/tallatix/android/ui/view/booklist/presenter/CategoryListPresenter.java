/*
 * Issues the requests behind the category and gene book lists and hands each result to the
 * BookListView through a BookListViewSubscriber. Filter bars always arrive as replacements through
 * onFilterOrListLoaded, while book pages replace or append depending on the refresh flag.
 * loadCategoryPage forwards gene params to loadGenePage, so callers can pass params from
 * FilterView without checking which kind they hold. No paging state is kept here; callers supply
 * the page number.
 */
package com.tallatix.android.ui.view.booklist.presenter;

import android.content.Context;

import com.tallatix.android.model.json.CategoryListParams;
import com.tallatix.android.model.json.result.CategoryFilterData;
import com.tallatix.android.model.json.result.CategoryListData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.RxSchedulers;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 分类书籍列表与基因书籍列表的请求：筛选条、按筛选条件分页的书籍列表
 */
public class CategoryListPresenter {

    /**
     * 分类列表的接口。sorttype 与页码总是发送，值为 null 的参数不发送，筛选项按参数名逐个发送
     */
    public interface CategoryListApi {
        @GET("/ci/category/filters")
        Observable<BaseResponse<CategoryFilterData>> getFilters(@Query("categoryId") String categoryId);

        @GET("/ci/category/books")
        Observable<BaseResponse<CategoryListData>> getBooks(@Query("categoryId") String categoryId,
                                                            @Query("subCategoryId") String subCategoryId,
                                                            @Query("sorttype") int sortType,
                                                            @Query("page") int page,
                                                            @QueryMap Map<String, String> filters);

        /**
         * Has no subCategoryId parameter; the gene id takes the place of the category id.
         */
        @GET("/ci/category/geneBooks")
        Observable<BaseResponse<CategoryListData>> getGeneBooks(@Query("geneId") String geneId,
                                                                @Query("sorttype") int sortType,
                                                                @Query("page") int page,
                                                                @QueryMap Map<String, String> filters);
    }

    private final Context mContext;
    private final BookListView mView;

    public CategoryListPresenter(Context context, BookListView view) {
        mContext = context;
        mView = view;
    }

    /**
     * Creates the API interface from ApiClient on every call rather than keeping an instance.
     */
    private CategoryListApi api() {
        return ApiClient.getInstance().create(CategoryListApi.class);
    }

    /**
     * 分类的筛选条，结果经 onFilterOrListLoaded(CategoryFilterData) 返回
     */
    public void loadCategoryFilters(String categoryId) {
        // Filter results always go to onFilterOrListLoaded, because the subscriber is created with
        // replace set to true.
        api().getFilters(categoryId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BookListViewSubscriber<>(mContext, mView, true));
    }

    /**
     * 以默认筛选条件取分类的一页（刷新），结果替换列表
     */
    public void loadCategoryList(String categoryId, String subCategoryId, int page) {
        // Builds params from the two ids alone and always requests as a refresh, so the result
        // replaces the list.
        loadCategoryPage(new CategoryListParams(categoryId, subCategoryId), page, true);
    }

    /**
     * @param refresh true 时结果经 onFilterOrListLoaded 替换列表，false（加载更多）时经 onListLoaded 追加
     */
    public void loadCategoryPage(CategoryListParams params, int page, boolean refresh) {
        // Gene params go to the gene request. For example, params built by FilterView while a gene
        // id is set take this branch.
        if (params.isGene()) {
            loadGenePage(params, page, refresh);
            return;
        }
        api().getBooks(params.categoryId, params.subCategoryId, params.sorttype, page, params.filters)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BookListViewSubscriber<>(mContext, mView, refresh));
    }

    /**
     * 基因书籍列表的一页，基因 id 即 params.categoryId
     */
    public void loadGenePage(CategoryListParams params, int page, boolean refresh) {
        // params.categoryId is sent as geneId, and params.subCategoryId is not sent at all.
        api().getGeneBooks(params.categoryId, params.sorttype, page, params.filters)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BookListViewSubscriber<>(mContext, mView, refresh));
    }
}
