/*
 * Fetches preset books for a reading preference. readLike is an int query here, but it is a String
 * in SearchApi.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.PresetResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PresetBooksApi {
    @GET("/ci/presetBooks")
    Observable<BaseResponse<PresetResult>> getPresetBooks(@Query("readLike") int readLike);
}
