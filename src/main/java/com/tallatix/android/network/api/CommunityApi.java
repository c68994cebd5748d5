/*
 * Endpoints for the community feature: a qualification check, the entry URL and navigation bar for
 * a given from value, saving chosen interest labels, search, and hot words. Each one is a
 * stateless GET that returns the shared response wrapper around its own result type.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.ChoiceHobbyResult;
import com.tallatix.android.model.json.result.YuTangNativeBarResult;
import com.tallatix.android.model.json.result.YuTangOpenResult;
import com.tallatix.android.model.json.result.YuTangResult;
import com.tallatix.android.model.json.result.YuTangSearchHotWordResult;
import com.tallatix.android.model.json.result.YuTangSearchResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CommunityApi {
    @GET("/ci/community/qualified")
    Observable<BaseResponse<YuTangOpenResult>> getCommunityQualified();

    @GET("/ci/community/getAndroidUrl")
    Observable<BaseResponse<YuTangResult>> getAndroidUrl(@Query("from") int from);

    @GET("/ci/community/getNavigationBar")
    Observable<BaseResponse<YuTangNativeBarResult>> getNavigationBar(@Query("from") int from, @Query("dadian") String dadian);

    /**
     * Although this call changes a setting, it is a GET. ids is one string, so the caller must
     * combine several selections into it.
     */
    @GET("/ci/community/userPersonalSet")
    Observable<BaseResponse<Object>> setUserPersonalSet(@Query("ids") String ids);

    /**
     * Retrofit URL-encodes keyWord, so callers pass raw text; count is an int and is always sent.
     */
    @GET("/ci/community/search")
    Observable<BaseResponse<YuTangSearchResult>> searchCommunity(@Query("keyWord") String keyWord, @Query("count") int count);

    @GET("/ci/community/getLabels")
    Observable<BaseResponse<ChoiceHobbyResult>> getLabels();

    @GET("/ci/community/getHotWords")
    Observable<BaseResponse<YuTangSearchHotWordResult>> getHotWords();
}
