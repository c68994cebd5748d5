/*
 * A single parameterless GET that loads search operate data inside the shared response wrapper.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.SearchOperate;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface SearchOperateApi {
    @GET("/ci/search/operate")
    Observable<BaseResponse<SearchOperate>> getSearchOperate();
}
