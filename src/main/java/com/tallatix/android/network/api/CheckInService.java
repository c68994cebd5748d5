package com.tallatix.android.network.api;

import com.tallatix.android.model.json.result.DailySignDialogModel;
import com.tallatix.android.model.json.result.DailySignResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CheckInService {
    /**
     * chooseDate is the device's date as the caller formats it (CommonUtils.getTodayDate()).
     */
    @GET("/ci/checkIn/info")
    Observable<BaseResponse<DailySignResult>> getSignInfo(@Query("chooseDate") String chooseDate);

    /**
     * A rejected sign-in may still carry the dialog model in data, next to its error code.
     */
    @FormUrlEncoded
    @POST("/ci/checkIn/sign")
    Observable<BaseResponse<DailySignDialogModel>> signIn(@Field("chooseDate") String chooseDate);
}
