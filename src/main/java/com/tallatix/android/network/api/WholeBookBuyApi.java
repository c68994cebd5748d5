package com.tallatix.android.network.api;

import com.tallatix.android.model.json.WholeBookBuyInfo;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WholeBookBuyApi {
    /**
     * The query key is lowercase bookid, unlike the bookId used by the chapter purchase endpoints.
     */
    @GET("/ci/wholeBookPay/getOrderConfirm/")
    Observable<BaseResponse<WholeBookBuyInfo>> getWholeBookOrderConfirm(@Query("bookid") String bookId);

    /**
     * Buys the whole book from the account balance. 100 bought, 141 the order changed (confirm
     * again), any other code fails with its message.
     */
    @FormUrlEncoded
    @POST("/ci/wholeBookPay/pay")
    Observable<BaseResponse<Object>> buyWholeBook(@Field("bookid") String bookId);
}
