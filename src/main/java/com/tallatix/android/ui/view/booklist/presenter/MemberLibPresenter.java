/*
 * Issues the member library requests and passes each result to the BookListView through a
 * BookListViewSubscriber. There are two: a filter bar that takes no arguments, and filtered pages
 * of member books. The filter bar always arrives as a replacement, while for book pages the
 * refresh flag decides between replacing and appending. The page number and params come from the
 * caller, and no state is kept between requests.
 */
package com.tallatix.android.ui.view.booklist.presenter;

import android.content.Context;

import com.tallatix.android.model.json.MemberLibCatListParams;
import com.tallatix.android.model.json.result.CategoryListData;
import com.tallatix.android.model.json.result.MemberLibCatFilterData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.RxSchedulers;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 会员书库的请求：筛选条、按筛选条件分页的会员书籍
 */
public class MemberLibPresenter {

    /**
     * 会员书库的接口。sorttype 与页码总是发送，值为 null 的参数不发送，筛选项按参数名逐个发送
     */
    public interface MemberLibApi {
        /**
         * Takes no arguments, unlike the category filter request, which needs a category id.
         */
        @GET("/ci/memberLibrary/filters")
        Observable<BaseResponse<MemberLibCatFilterData>> getFilters();

        @GET("/ci/memberLibrary/books")
        Observable<BaseResponse<CategoryListData>> getBooks(@Query("categoryId") String categoryId,
                                                            @Query("subCategoryId") String subCategoryId,
                                                            @Query("sorttype") int sortType,
                                                            @Query("page") int page,
                                                            @QueryMap Map<String, String> filters);
    }

    private final Context mContext;
    private final BookListView mView;

    public MemberLibPresenter(Context context, BookListView view) {
        mContext = context;
        mView = view;
    }

    private MemberLibApi api() {
        return ApiClient.getInstance().create(MemberLibApi.class);
    }

    /**
     * 会员书库的筛选条，结果经 onFilterOrListLoaded(MemberLibCatFilterData) 返回
     */
    public void loadFilters() {
        // Always delivered through onFilterOrListLoaded, because the subscriber is created with
        // replace set to true.
        api().getFilters()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BookListViewSubscriber<>(mContext, mView, true));
    }

    /**
     * 以默认筛选条件取一页（刷新），结果替换列表
     */
    public void loadMemberList(String categoryId, String subCategoryId, int page) {
        // Builds params from the two ids alone and always requests as a refresh, so the result
        // replaces the list.
        loadMemberPage(new MemberLibCatListParams(categoryId, subCategoryId), page, true);
    }

    /**
     * @param refresh true 时结果经 onFilterOrListLoaded 替换列表，false（加载更多）时经 onListLoaded 追加
     */
    public void loadMemberPage(MemberLibCatListParams params, int page, boolean refresh) {
        // Unlike CategoryListPresenter there is no gene branch; every params object goes to the
        // member book request.
        api().getBooks(params.categoryId, params.subCategoryId, params.sorttype, page, params.filters)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new BookListViewSubscriber<>(mContext, mView, refresh));
    }
}
