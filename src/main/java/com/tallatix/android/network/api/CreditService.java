package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.ExchangeGiftResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreditService {
    /**
     * The caller reads the whole BaseResponse itself (ResponseCallback), so error codes arrive in
     * onResult rather than onError.
     */
    @FormUrlEncoded
    @POST("/ci/credit/exchangeGift")
    Observable<BaseResponse<ExchangeGiftResult>> exchangeGift(@Field("code") String code);
}
