/*
 * Pages through the user's own selected book lists, fetching one page for each pageNo.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.ShareMyBookListData;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SelectedBookApi {
    @GET("/ci/selectedBook/mySelectedBooks")
    Observable<BaseResponse<ShareMyBookListData>> getMySelectedBooks(@Query("pageNo") int pageNo);
}
