/*
 * Fetches analysis data from an absolute URL that the caller supplies, because @Url replaces the
 * base URL.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.BaiShanAnalysis;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface BaiShanAnalysisApi {
    @GET
    Observable<BaiShanAnalysis> getBaiShanAnalysis(@Url String url);

    /**
     * This returns a Call, so the caller must execute or enqueue it instead of subscribing to it.
     */
    @Deprecated
    @GET
    Call<String> getBaiShanRaw(@Url String url);
}
