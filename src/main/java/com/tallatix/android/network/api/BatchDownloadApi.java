/*
 * Supports batch chapter download. It reads the account balance and a book's batch list, then
 * either logs free chapters or checks payment for a chosen set of chapters.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.UserAccount;
import com.tallatix.android.model.json.result.BatchDownloadListResult;
import com.tallatix.android.model.json.result.CheckPayResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BatchDownloadApi {
    @GET("/ci/user/account/get")
    Observable<BaseResponse<UserAccount>> getUserAccount();

    @GET("/ci/book/batch/listNew")
    Observable<BaseResponse<BatchDownloadListResult>> getBatchDownloadList(@Query("book_id") String bookId);

    /**
     * This is a form-encoded POST. chapterIds is sent as a single string field, so the caller must
     * combine several chapters into one string before calling.
     */
    @FormUrlEncoded
    @POST("/ci/book/batch/freeToLog")
    Observable<BaseResponse<Object>> freeToLog(@Field("book_id") String bookId, @Field("chapterIds") String chapterIds);

    /**
     * payment is an int form field, sent with the same book_id and chapterIds fields that
     * freeToLog uses.
     */
    @FormUrlEncoded
    @POST("/ci/book/batch/checkPay")
    Observable<BaseResponse<CheckPayResult>> checkBatchPay(@Field("book_id") String bookId, @Field("chapterIds") String chapterIds, @Field("payment") int payment);
}
