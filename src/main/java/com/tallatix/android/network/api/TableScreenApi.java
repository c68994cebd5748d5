/*
 * One parameterless GET for table screen popup messages, parsed into a list model inside the
 * shared response wrapper.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.PopMassageListModel;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;

public interface TableScreenApi {
    @GET("/ci/tableScreen/getTableScreens")
    Observable<BaseResponse<PopMassageListModel>> getTableScreens();
}
