package com.tallatix.android.network.api;

import com.tallatix.android.model.GetPhoneWithToken;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.network.BaseResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {
    /**
     * Exchanges the carrier gateway token for the phone number. phoneNumber is empty until a
     * number is known and is then sent as it stands.
     */
    @FormUrlEncoded
    @POST("/ci/login/getPhoneWithToken")
    Observable<BaseResponse<GetPhoneWithToken>> getPhoneWithToken(@Field("token") String token, @Field("phoneNumber") String phoneNumber);

    /**
     * Gives this device a visitor account. data is the account (username, nickname, sessionId).
     */
    @FormUrlEncoded
    @POST("/ci/login/visitor")
    Observable<BaseResponse<UserInfo>> registerVisitor(@Field("serialNumber") String serialNumber);

    /**
     * The login calls answer with the account in data. showMask is "true" or "false": with
     * "true" the server answers 171 instead of switching away from a bound visitor account.
     */
    @FormUrlEncoded
    @POST("/ci/login/password")
    Observable<BaseResponse<UserInfo>> loginWithPassword(@Field("username") String username, @Field("password") String password, @Field("showMask") String showMask);

    /**
     * Sends an SMS code to phone; 163 means the daily limit is reached.
     */
    @FormUrlEncoded
    @POST("/ci/login/sendCode")
    Observable<BaseResponse<Object>> sendVerifyCode(@Field("phone") String phone, @Field("username") String username, @Field("type") String type, @Field("showMask") String showMask);

    @FormUrlEncoded
    @POST("/ci/login/phoneCode")
    Observable<BaseResponse<UserInfo>> loginWithCode(@Field("phone") String phone, @Field("code") String code, @Field("nickname") String nickname, @Field("type") String type, @Field("showMask") String showMask);

    /**
     * Carrier one-tap login: token is the gateway token, username the account now on the device.
     */
    @FormUrlEncoded
    @POST("/ci/login/fastLogin")
    Observable<BaseResponse<UserInfo>> fastLogin(@Field("phoneNumber") String phoneNumber, @Field("token") String token, @Field("username") String username, @Field("showMask") String showMask);

    /**
     * platform is the third-party key (tecent_qq, tecent_wx, sina_weibo); type is "bind" when an
     * account is being bound rather than logged in.
     */
    @FormUrlEncoded
    @POST("/ci/login/thirdParty")
    Observable<BaseResponse<UserInfo>> thirdPartyLogin(@Field("platform") String platform, @Field("openId") String openId, @Field("accessToken") String accessToken, @Field("nickname") String nickname, @Field("avatarUrl") String avatarUrl, @Field("type") String type, @Field("showMask") String showMask);

    @POST("/ci/login/logout")
    Observable<BaseResponse<Object>> logout();
}
