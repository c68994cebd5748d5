/*
 * Loads splash-screen data: loading logos, loading pictures, domain info from a caller-given URL,
 * and a download record call that sends a sign query.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.AdvertResult;
import com.tallatix.android.model.json.result.DomainResult;
import com.tallatix.android.model.json.result.SplashCmsAdList;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SplashAdApi {

    public static final String domainInfoPath = "/domain/getInfo";

    @GET("/ci/LoadingLogo/list")
    Observable<BaseResponse<AdvertResult.AdvertList>> getLoadingLogos();

    @GET
    Observable<BaseResponse<DomainResult>> getDomainInfo(@Url String url);

    @GET("/ci/loadingPic/list")
    Observable<BaseResponse<SplashCmsAdList>> getLoadingPics();

    @GET("/ci/huawei/download/record")
    Observable<BaseResponse<SplashCmsAdList>> recordHuaweiDownload(@Query("sign") String sign);
}
