package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.HttpDnsAnalysis;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HttpDnsService {
    /**
     * The resolver address comes whole from url. The JSON body is parsed directly, not wrapped
     * in BaseResponse.
     */
    @GET
    Observable<HttpDnsAnalysis> resolve(@Url String url, @Query("host") String host);
}
