/*
 * Creates membership orders through three payment channels and looks up an order's status. Each
 * create call posts the same amount, type and typeId form fields, and the three differ only in
 * path and result type.
 */
package com.tallatix.android.network.api;

import com.tallatix.android.model.WeChatPayInfo;
import com.tallatix.android.model.json.AliPayInfoRecharge;
import com.tallatix.android.model.json.QQPayInfo;
import com.tallatix.android.model.json.RechargeOrderResult;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BuyMemberPayApi {
    /**
     * The order id is posted as the lowercase form field orderid, which differs from the Java
     * parameter name.
     */
    @FormUrlEncoded
    @POST("/ci/askOrderStatus/ajax/getMemberOrderStatus")
    Observable<BaseResponse<RechargeOrderResult>> getMemberOrderStatus(@Field("orderid") String orderId);

    /**
     * amount is sent as a String, so the caller controls how it is formatted; type is an int
     * field.
     */
    @FormUrlEncoded
    @POST("/ci/buyMember/alipay")
    Observable<BaseResponse<AliPayInfoRecharge>> createAlipayOrder(@Field("amount") String amount, @Field("type") int type, @Field("typeId") String typeId);

    @FormUrlEncoded
    @POST("/ci/buyMember/webchatPay")
    Observable<BaseResponse<WeChatPayInfo>> createWeChatPayOrder(@Field("amount") String amount, @Field("type") int type, @Field("typeId") String typeId);

    @FormUrlEncoded
    @POST("/ci/buyMember/qqwalletPay")
    Observable<BaseResponse<QQPayInfo>> createQqWalletOrder(@Field("amount") String amount, @Field("type") int type, @Field("typeId") String typeId);
}
