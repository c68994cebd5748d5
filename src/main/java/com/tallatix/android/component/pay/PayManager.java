/*
 * Runs in-app purchases through WeChat, Alipay or QQ Wallet and reports each outcome to one shared
 * PayCallback. startPay throttles repeated taps, keeps the activity weakly, takes a callback from
 * PayHandlerFactory and hands off to one payWith method. Each payWith method first asks
 * BuyMemberPayApi to create an order, then passes the returned parameters to the provider SDK.
 * Alipay returns its result inline and goes straight to the server order-status query. For the
 * other channels, outside callers can resume through checkPayResult with a QQ serial number or
 * through queryOrder with an order id. Every outcome passes through the notify methods.
 */
package com.tallatix.android.component.pay;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.alipay.sdk.app.PayTask;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PayResultParser;
import com.tallatix.android.model.WeChatPayInfo;
import com.tallatix.android.model.json.AliPayInfoRecharge;
import com.tallatix.android.model.json.QQPayInfo;
import com.tallatix.android.model.json.RechargeOrderResult;
import com.tallatix.android.network.ActivityDisposables;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.BuyMemberPayApi;
import com.tallatix.android.ui.view.browser.BrowserHost;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton: each startPay overwrites the activity, callback and channel left by the
 * previous one, so results are reported only to the latest purchase's callback.
 */
public class PayManager {

    /**
     * Channel codes that startPay recognises; any other value creates no order.
     */
    public static final int PAY_WECHAT = 1;
    public static final int PAY_ALIPAY = 2;
    public static final int PAY_QQ = 3;

    private static PayManager instance;
    /**
     * Held weakly so a pending payment does not keep the screen alive; queryOrder and getCallback
     * treat an unset or cleared reference as gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Replaced on every startPay and null before the first one; while it is null every notify
     * method does nothing.
     */
    private PayCallback payCallback;

    /**
     * Maps a QQ Wallet serial number to the server order id. It is filled just before the QQ SDK
     * launches and emptied after a successful lookup in checkPayResult.
     */
    private ArrayMap<String, String> orderIdMap = new ArrayMap<>();
    /**
     * Fixed identifiers that isOrderPending always treats as pending, whatever orderIdMap holds.
     */
    private List<String> extPayTypes = new ArrayList<String>() {{
        add("ext_vip_pay");
        add("ext_other_pay");
    }};
    /**
     * Server error codes that handleError reports as a message through onPayMessage instead of
     * onPayFailed.
     */
    private List<Integer> retryErrorCodes = new ArrayList<Integer>() {{
        add(154);
        add(210);
    }};

    /**
     * Taken from the current callback and passed to the RxSchedulers transformers of every request
     * below.
     */
    private String payChannel;
    /**
     * Time of the last accepted startPay, in milliseconds, used for the 5 second throttle.
     */
    private long lastClickTime;

    private PayManager() {
    }

    /**
     * Creates the single instance lazily on first call.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * The extra argument is forwarded as the price parameter of the order request for whichever
     * channel is chosen.
     */
    public void startPay(Activity activity, String productId, int channel, int type, String extra) {
        long time = System.currentTimeMillis();
        // A call within 5000 ms of the last accepted one shows a toast and changes no state. For
        // example, with the last accepted call at 10000, a call at 14999 gives 4999 and returns,
        // while one at 15001 proceeds. Refused calls do not restart the timer.
        if (time - lastClickTime <= 5000) {
            CommonUtils.showToast("\u8bf7\u52ff\u9891\u7e41\u64cd\u4f5c", false);
            return;
        }
        if (activity instanceof BrowserHost) {
            BrowserHost browserHost = (BrowserHost) activity;
            browserHost.onHostReady();
        }
        // Stored before any order request, so even a failed order blocks another attempt for 5
        // seconds.
        lastClickTime = time;
        activityRef = new WeakReference<>(activity);
        payCallback = PayHandlerFactory.createHandler(type);
        // createHandler never returns null, so the channel always comes from the new callback.
        payChannel = payCallback != null ? payCallback.getPayChannel() : "";
        // An unknown channel value creates no order, but the activity, callback and timestamp have
        // already been replaced.
        switch (channel) {
            case PAY_WECHAT:
                payWithWeChat(activity, productId, type, extra);
                break;
            case PAY_ALIPAY:
                payWithAlipay(activity, productId, type, extra);
                break;
            case PAY_QQ:
                payWithQQ(activity, productId, type, extra);
                break;
        }
    }

    /**
     * 使用微信进行支付
     */
    public void payWithWeChat(Activity activity, String productId, int type, String price) {
        // Creates a WeChat order on the server; onSuccess receives the prepay data and onError
        // goes through handleError.
        ApiClient.getInstance()
                .create(BuyMemberPayApi.class)
                .createWeChatPayOrder(productId, type, price)
                .compose(RxSchedulers.transformer(activity, payChannel,false))
                .subscribe(new ApiSubscriber<WeChatPayInfo>(activity) {
                    @Override
                    protected void onSuccess(WeChatPayInfo data) {
                        sendWeChatPay(data);
                    }

                    protected void sendWeChatPay(WeChatPayInfo weChatPayInfo) {
                        final PayReq request = new PayReq();
                        // The chain first fills the request, then runs three filters in order:
                        // WeChat installed, request arguments valid, version supported. A failing
                        // filter calls onPayMessage(null) and shows a toast, which stops the
                        // chain. The request is sent only if all three pass.
                        Observable.just(WXAPIFactory.createWXAPI(activity, ""))
                                .doOnNext(iwxapi -> {
                                    fillPayReq(request, weChatPayInfo, iwxapi);
                                })
                                .filter(this::isWeChatInstalled)
                                .filter(iwxapi -> checkPayReq(request, iwxapi))
                                .filter(this::checkWeChatVersion)
                                .doOnNext(iwxapi -> sendReq(request, iwxapi))
                                .subscribe();
                    }

                    private void fillPayReq(PayReq request, WeChatPayInfo weChatPayInfo, IWXAPI iwxapi) throws Exception {
                        request.appId = "";
                        request.partnerId = weChatPayInfo.getPartnerId();
                        request.prepayId = weChatPayInfo.getPrepayId();
                        request.nonceStr = weChatPayInfo.getNonceStr();
                        request.timeStamp = weChatPayInfo.getTimeStamp();
                        request.packageValue = weChatPayInfo.getPrepaydetails();
                        request.sign = weChatPayInfo.getSign();
                        // The pay type and order id are joined with '@'; for example, type T and
                        // order 42 give "T@42".
                        request.extData = payCallback.getPayType() + "@" + weChatPayInfo.getOrderid();
                    }

                    private boolean isWeChatInstalled(IWXAPI iwxapi) throws Exception {
                        boolean isInstalled = iwxapi.isWXAppInstalled();
                        if (!isInstalled) {
                            notifyPayMessage(null);
                            CommonUtils.showToast(R.string.message_noWeChat, false);
                        }
                        return isInstalled;
                    }

                    private boolean checkPayReq(PayReq request, IWXAPI iwxapi) throws Exception {
                        boolean isArgs = request.checkArgs();
                        if (!isArgs) {
                            notifyPayMessage(null);
                            CommonUtils.showToast(R.string.wechat_sendException, false);
                        }
                        return isArgs;
                    }

                    private boolean checkWeChatVersion(IWXAPI iwxapi) throws Exception {
                        // registerApp must succeed and the installed WeChat must report a
                        // supported API level of at least this threshold, or the send is skipped.
                        boolean isSupport = iwxapi.registerApp("")
                                && iwxapi.getWXAppSupportAPI() >= 570425345;
                        if (!isSupport) {
                            notifyPayMessage(null);
                            CommonUtils.showToast(R.string.wechatVersion_noMatching, false);
                        }
                        return isSupport;
                    }

                    private void sendReq(PayReq request, IWXAPI iwxapi) throws Exception {
                        iwxapi.sendReq(request);
                    }

                    // Order-creation failures: codes in retryErrorCodes show the server message,
                    // and all other codes report failure.
                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        super.onError(errorMessage, errorCode);
                        handleError(errorCode, errorMessage);
                    }

                });
    }

    /**
     * QQ Wallet counterpart of payWithWeChat. The payment result is not read here; it is resolved
     * later through checkPayResult using the serial number stored in orderIdMap.
     */
    public void payWithQQ(Activity activity, String productId, int type, String price) {
        ApiClient.getInstance()
                .create(BuyMemberPayApi.class)
                .createQqWalletOrder(productId, type, price)
                .compose(RxSchedulers.transformer(activity, payChannel,false))
                .subscribe(new ApiSubscriber<QQPayInfo>(activity) {
                    @Override
                    protected void onSuccess(QQPayInfo data) {
                        startQqPay(data);
                    }

                    protected void startQqPay(QQPayInfo qqPayInfo) {
                        final PayApi payApi = new PayApi();
                        // The filters run in order: QQ installed, pay API supported, parameters
                        // valid. Any failure calls onPayMessage(null) with a toast and skips
                        // execQqPay.
                        Observable.just(OpenApiFactory.getInstance(activity, ""))
                                .doOnNext(iOpenApi -> {
                                    fillPayApi(payApi, qqPayInfo, iOpenApi);
                                })
                                .filter(this::isQqInstalled)
                                .filter(this::isQqApiSupported)
                                .filter(iOpenApi -> checkQqParams(payApi, iOpenApi))
                                .doOnNext(iOpenApi -> {
                                    execQqPay(payApi, qqPayInfo, iOpenApi);
                                })
                                .subscribe();
                    }

                    private void fillPayApi(PayApi payApi, QQPayInfo qqPayInfo, IOpenApi iOpenApi) throws Exception {
                        payApi.callbackScheme = "qwalletYOUR_QQ_APP_ID";
                        payApi.appId = qqPayInfo.getAppId();
                        payApi.nonce = qqPayInfo.getNonce();
                        payApi.tokenId = qqPayInfo.getTokenId();
                        payApi.bargainorId = qqPayInfo.getBargainorId();
                        payApi.sig = qqPayInfo.getSign();
                        // The server supplies the timestamp as text, so it is parsed into the long
                        // the SDK field needs.
                        payApi.timeStamp = Long.parseLong(qqPayInfo.getTimeStamp());
                        payApi.sigType = qqPayInfo.getSigType();
                        payApi.pubAcc = qqPayInfo.getPubAcc();
                        payApi.pubAccHint = qqPayInfo.getPubAccHint();
                        payApi.serialNumber = qqPayInfo.getSerialNumber();
                    }

                    private boolean isQqInstalled(IOpenApi iOpenApi) throws Exception {
                        boolean isInstalled = iOpenApi.isMobileQQInstalled();
                        if (!isInstalled) {
                            notifyPayMessage(null);
                            CommonUtils.showToast(R.string.message_noQQ, false);
                        }
                        return isInstalled;
                    }

                    private boolean isQqApiSupported(IOpenApi iOpenApi) throws Exception {
                        boolean isSupported = iOpenApi.isMobileQQSupportApi("pay");
                        if (!isSupported) {
                            notifyPayMessage(null);
                            CommonUtils.showToast(R.string.qq_version_no_matching, false);
                        }
                        return isSupported;
                    }

                    private boolean checkQqParams(PayApi payApi, IOpenApi iOpenApi) throws Exception {
                        boolean isParams = payApi.checkParams();
                        if (!isParams) {
                            notifyPayMessage(null);
                            CommonUtils.showToast(R.string.wechat_sendException, false);
                        }
                        return isParams;
                    }

                    private void execQqPay(PayApi payApi, QQPayInfo qqPayInfo, IOpenApi iOpenApi) throws Exception {
                        // 便于验证结果时获取orderId
                        orderIdMap.put(payApi.serialNumber, qqPayInfo.getOrderid());
                        iOpenApi.execApi(payApi);
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        super.onError(errorMessage, errorCode);
                        handleError(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 使用支付宝进行支付
     */
    public void payWithAlipay(Activity activity, String productId, int type, String price) {
        // Alipay is the only channel whose SDK result is handled inside this class.
        ApiClient.getInstance()
                .create(BuyMemberPayApi.class)
                .createAlipayOrder(productId, type, price)
                .compose(RxSchedulers.transformer(activity, payChannel,false))
                .subscribe(new ApiSubscriber<AliPayInfoRecharge>(activity) {
                    @Override
                    protected void onSuccess(AliPayInfoRecharge data) {
                        startAlipay(data);
                    }

                    protected void startAlipay(AliPayInfoRecharge orderResult) {
                        // payV2 blocks until the Alipay flow returns, so it runs on an io thread
                        // and the result is handled on the main thread. The subscription is
                        // registered with ActivityDisposables for this activity.
                        io.reactivex.disposables.Disposable disposable = Single.<Map>create(emitter -> payAlipay(activity, orderResult, emitter))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(result -> handleAlipayResult(activity, orderResult, result)
                                        , this::handleAlipayError);
                        ActivityDisposables.addDisposable(activity, disposable);
                    }

                    private void payAlipay(Activity activity, AliPayInfoRecharge orderResult,
                                                  SingleEmitter emitter) throws Exception {
                        Map<String, String> result = new PayTask(activity).payV2(orderResult.getPayInfo(), true);
                        emitter.onSuccess(result);
                    }

                    // Maps resultStatus. "9000" goes on to server verification through
                    // requestOrderResult, "8000" reports a waiting message, and "6001" reports a
                    // cancel. Any other value, including a missing status, reports failure.
                    private void handleAlipayResult(Activity activity, AliPayInfoRecharge orderResult, Map result) throws Exception {
                        PayResultParser resultParser = new PayResultParser(result);
                        String resultStatus = resultParser.getResultStatus();
                        // 判断resultStatus为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            requestOrderResult(activity, orderResult.getOrderid());
                        } else {
                            // 判断resultStatus为非"9000"则代表可能支付失败
                            // "8000"代表还在等待支付结果确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                notifyPayMessage(CommonUtils.getString(R.string.pay_waitting));
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                notifyPayCancel();
                            } else {
                                notifyPayFailed();
                            }
                        }
                    }

                    // Reached when payV2 or the emitter throws, and reported as a plain failure.
                    private void handleAlipayError(Throwable throwable) throws Exception {
                        notifyPayFailed();
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        super.onError(errorMessage, errorCode);
                        handleError(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 通过QQ支付的流水号查询对应订单的支付结果
     *
     * @param serialNumber QQ支付的流水号
     */
    public void checkPayResult(String serialNumber) {
        // An unknown or already cleared serial number reports onPayError with an empty message.
        String payOrderId = orderIdMap.get(serialNumber);
        if (TextUtils.isEmpty(payOrderId)) {
            notifyPayError("");
        } else {
            queryOrder(payOrderId);
            // The whole map is cleared after a match, so a repeated result for the same serial
            // number later reports onPayError.
            orderIdMap.clear();
        }
    }

    /**
     * Verifies an order id with the server only while the starting activity is still reachable;
     * otherwise it reports onPayError with an empty message.
     */
    public void queryOrder(String orderId) {
        if (activityRef == null) {
            notifyPayError("");
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            notifyPayError("");
            return;
        }
        requestOrderResult(activity, orderId);
    }

    /**
     * Queries the server order status through orderTransformer; successes and coded errors are
     * routed to the callback as described below.
     */
    private void requestOrderResult(Activity activity, String orderId) {
        ApiClient.getInstance()
                .create(BuyMemberPayApi.class)
                .getMemberOrderStatus(orderId)
                .compose(RxSchedulers.orderTransformer(activity, payChannel))
                .subscribe(new ApiSubscriber<RechargeOrderResult>(activity) {
                    @Override
                    public void onError(Throwable throwable, String errorMessage,
                                        int errorCode, RechargeOrderResult orderResult) {
                        handleOrderError(throwable, errorMessage, errorCode, orderResult);
                    }

                    @Override
                    protected void onSuccess(RechargeOrderResult data) {
                        handleOrderResult(data);
                    }

                    protected void handleOrderResult(RechargeOrderResult orderResult) {
                        // Any non-null body counts as paid, and its fields are not inspected; a
                        // null body reports failure.
                        if (orderResult == null) {
                            notifyPayFailed();
                        } else {
                            notifyPaySuccess();
                        }
                    }

                    public void handleOrderError(Throwable throwable, String errorMessage,
                                                 int errorCode, RechargeOrderResult orderResult) {
                        // The base error handling runs first, then the code is routed: 101 passes
                        // the server message to onPayMessage, 102 sends an empty message, and any
                        // other code reports failure.
                        super.onError(throwable, errorMessage, errorCode, orderResult);
                        if (errorCode == 101) {
                            notifyPayMessage(errorMessage);
                        } else if (errorCode == 102) {
                            notifyPayMessage("");
                        } else {
                            notifyPayFailed();
                        }
                    }
                });
    }

    /**
     * Returns the callback only while the starting activity is alive. It returns null when the
     * reference is unset or cleared, when the activity is destroyed (checked on API 17 and up), or
     * when it is finishing.
     */
    public PayCallback getCallback() {
        if (activityRef == null) {
            return null;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }
        if (activity.isFinishing()) {
            return null;
        }
        return payCallback;
    }

    /**
     * True for either fixed identifier or for a QQ serial number still in orderIdMap. For example,
     * "ext_vip_pay" gives true, and an empty string gives true only if it was stored as a key.
     */
    public boolean isOrderPending(String outTradeNo) {
        boolean isDefaultPayType = !TextUtils.isEmpty(outTradeNo) && extPayTypes.contains(outTradeNo);
        boolean isTempPayType = orderIdMap.containsKey(outTradeNo);
        return isDefaultPayType || isTempPayType;
    }

    /**
     * Shared by all three order-creation requests. For example, code 154 calls
     * onPayMessage(errorMessage), while code 500 calls onPayFailed.
     */
    private void handleError(int errorCode, String errorMessage) {
        if (retryErrorCodes.contains(errorCode)) {
            notifyPayMessage(errorMessage);
        } else {
            notifyPayFailed();
        }
    }

    /**
     * Each notify method forwards to the current callback and does nothing when none is set.
     */
    public void notifyPaySuccess() {
        if (payCallback != null) {
            payCallback.onPaySuccess();
        }
    }

    public void notifyPayError(String message) {
        if (payCallback != null) {
            payCallback.onPayError(message);
        }
    }

    public void notifyPayMessage(String message) {
        if (payCallback != null) {
            payCallback.onPayMessage(message);
        }
    }

    public void notifyPayFailed() {
        if (payCallback != null) {
            payCallback.onPayFailed();
        }
    }

    public void notifyPayCancel() {
        if (payCallback != null) {
            payCallback.onPayCancel();
        }
    }

}
