package com.tallatix.android.component.ad.sdk.interfaceservice;

import io.reactivex.Observable;

import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyRequest;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.model.TDAdvertTokenResponse;
import com.tallatix.android.component.ad.sdk.network.BaseAdvertResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

/**
 *  ClassName: TDAdvertStrategyService
 *  Description: TD advertisement interface
 */
public interface TDAdvertStrategyService {

    /**
     * TD advertisement strategy interface
     */
    @POST("/eleven")
    Observable<BaseAdvertResponse<TDAdvertStrategyResponse>> getAdvertStrategy(@Body TDAdvertStrategyRequest body);

    /**
     * TD Advertising reporting platform
     */
    @GET("/impress")
    Observable<BaseAdvertResponse<Object>> reportImpress(@QueryMap Map<String, String> body);

    /**
     * TD advertising click reporting platform
     */
    @GET("/click")
    Observable<BaseAdvertResponse<Object>> reportClick(@QueryMap Map<String, String> body);

    /**
     * Click, other third-party SDK advertisements report interface
     */
    @GET
    Call<String> advertReport(@Url String url);

    /**
     * TD advertising token interface
     */
    @GET("/token")
    Observable<BaseAdvertResponse<TDAdvertTokenResponse>> getAdvertToken(@Query("sessionid") String sessionid, @Query("userid") String userid);

}
