/*
 * Prices and buys a run of chapters. It gets order-confirm data for a chapter count, then a price
 * for a buy type, then posts a form that subscribes to the chapters.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.BookBulkBuyCountPriceInfo;
import com.tallatix.android.model.json.BookBulkBuyDialogInfo;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChapterSubscribeApi {
    /**
     * This call and getBulkBuyCountPrice use the same path, which ends in a slash. Only buyType
     * differs between them, and each parses the response into a different type.
     */
    @GET("/ci/chapters/getOrderConfirm/")
    Observable<BaseResponse<BookBulkBuyDialogInfo>> getBulkBuyDialogInfo(@Query("bookId") String bookId, @Query("chapterNum") int chapterNum);

    @GET("/ci/chapters/getOrderConfirm/")
    Observable<BaseResponse<BookBulkBuyCountPriceInfo>> getBulkBuyCountPrice(@Query("bookId") String bookId, @Query("chapterNum") int chapterNum, @Query("buyType") int buyType);

    /**
     * Every field here is a String, including price and orderCount, so the caller must format the
     * numbers.
     */
    @FormUrlEncoded
    @POST("/ci/subscribe/chapterSubscribe")
    Observable<BaseResponse<Object>> subscribeChapter(@Field("bookId") String bookId, @Field("partId") String partId, @Field("type") String type, @Field("price") String price, @Field("orderCount") String orderCount);
}
