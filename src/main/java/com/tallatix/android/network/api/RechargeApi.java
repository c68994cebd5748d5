/*
 * Handles recharge: list the recharge types, list the amounts for one chosen type, create a QQ
 * wallet or Alipay order, then look up the order's status. Unlike BuyMemberPayApi, the status call
 * here is a GET that sends orderid in the query string.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.json.AliPayInfoRecharge;
import com.tallatix.android.model.json.QQPayInfo;
import com.tallatix.android.model.json.RechargeMainInfoList;
import com.tallatix.android.model.json.RechargeMoneyInfoList;
import com.tallatix.android.model.json.RechargeOrderResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RechargeApi {
    @GET("/ci/recharge/getTypes")
    Observable<BaseResponse<RechargeMainInfoList>> getRechargeTypes();

    /**
     * chooseType is sent as an int query and selects which amount list the call returns.
     */
    @GET("/ci/recharge/choose")
    Observable<BaseResponse<RechargeMoneyInfoList>> getRechargeChoices(@Query("chooseType") int chooseType);

    @FormUrlEncoded
    @POST("/ci/recharge/qq/wallet")
    Observable<BaseResponse<QQPayInfo>> createQqWalletRecharge(@Field("money") String money);

    /**
     * payType and isPrivilege are int form fields. money is a String, so its format is left to the
     * caller.
     */
    @FormUrlEncoded
    @POST("/ci/chargeAjax/alipayorder")
    Observable<BaseResponse<AliPayInfoRecharge>> createAlipayRecharge(@Field("money") String money, @Field("payType") int payType, @Field("isPrivilege") int isPrivilege);

    @GET("/ci/askOrderStatus/ajax/getOrderStatus")
    Observable<BaseResponse<RechargeOrderResult>> getRechargeOrderStatus(@Query("orderid") String orderId);
}
