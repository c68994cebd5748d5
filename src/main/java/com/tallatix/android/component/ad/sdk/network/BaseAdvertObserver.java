/*
 * Receives ad API responses as an RxJava Observer and turns them into overridable callbacks.
 * onNext sends successful responses down the onSuccess chain and failed ones to onInnerError, and
 * onError pulls the code and message out of an HTTP error body and routes them the same way.
 * onInnerError treats code 152 as a lost session and logs the user out. On the first 401 it asks
 * the controller for a new token instead of reporting. Subclasses override whichever onSuccess or
 * onError overload they need, since each wider overload forwards to the narrower one.
 */
package com.tallatix.android.component.ad.sdk.network;

import android.app.Activity;
import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.exception.AppException;
import com.tallatix.android.common.exception.ResponseException;
import com.tallatix.android.common.util.AdvertCallback;
import com.tallatix.android.component.ad.sdk.controller.TDAdvertManagerController;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.network.ActivityDisposables;
import com.tallatix.android.network.NetworkSubscription;

import retrofit2.HttpException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class BaseAdvertObserver<T> implements Observer<BaseAdvertResponse<T>>, AdvertCallback {
    private static final String TAG = "BaseAdvertObserver";
    /**
     * With a limit of 1, only the first 401 is answered by a token request; the next one is
     * reported.
     */
    private static final int MAX_RETRY_COUNT = 1;

    private Context mContext;
    private String advertType;
    private Disposable mDisposable;

    /**
     * Counts token requests made for 401 responses and is reset to 0 only in handleError.
     */
    private int retry = 0;

    protected BaseAdvertObserver(Context context, String advertType) {
        this.mContext = context;
        this.advertType = advertType;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
        // Registers d with ActivityDisposables, wrapped in a NetworkSubscription together with
        // what ActivityDisposables.get returns for mContext.
        ActivityDisposables.add(new NetworkSubscription(ActivityDisposables.get(mContext), d));
    }

    @Override
    public void onNext(BaseAdvertResponse<T> response) {
        if (response.isSuccess()) {
            onSuccess(response.getData(), response.getReqid(), response.getCode());
        } else {
            onInnerError(response.getMsg(), response.getCode(), response.getData());
        }
    }

    @Override
    public void onError(Throwable e) {
        // For HttpException errors the body's JSON "code" and "msg" go through the same code handling as a
        // failed response. An unreadable body or missing field reports code -1.
        if (e instanceof HttpException) {
            ResponseBody body = ((HttpException) e).response().errorBody();
            try {
                if (body != null) {
                    String content = body.string();
                    JSONObject json = new JSONObject(content);
                    int res = json.getInt("code");
                    String msg = json.getString("msg");
                    onInnerError(msg, res, null);
                } else if (!(e instanceof AppException)) {
                    onError(e, "", -1, null);
                }
            } catch (Exception ex) {
                onError(e, "", -1, null);
            }
        } else if (!(e instanceof AppException)) {
            onError(e, "", -1, null);
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * 失败回调
     * @param message 错误文字描述
     * @param code    错误码
     */
    public void onError(String message, int code) {

    }

    public void onError(Throwable throwable, String message, int code) {
        onError(message, code);
    }

    /**
     * Forwards down the chain, from four arguments to three to the two-argument onError, which
     * does nothing unless overridden.
     */
    public void onError(Throwable throwable, String message, int code, T data) {
        onError(throwable, message, code);
    }

    /**
     * 成功回调
     * @param data 泛型数据
     */
    protected void onSuccess(T data) {

    }

    /**
     * 成功回调
     * @param data 泛型数据
     */
    protected void onSuccess(T data, String requestId) {
        onSuccess(data);
    }

    /**
     * The code is dropped here, and the request id in the two-argument overload, ending at the
     * one-argument onSuccess.
     */
    protected void onSuccess(T data, String requestId, int code) {
        onSuccess(data, requestId);
    }


    private void onInnerError(String msg, int code, T data) {
        // 特殊处理错误码
        switch (code) {
            case 152:
                BuyBookHelper helper = new BuyBookHelper();
                // Logs out with no activity and no callback, then reports code -1 rather than 152.
                helper.logout((Activity) null, (LogoutCallback) null);
                handleError(new AppException("没有用户或者session失效"), msg, -1, null);
                break;
            case 401:
                // Example: the first 401 finds retry at 0, raises it to 1 and fetches a token for
                // advertType with no error callback; a second 401 on this observer finds 1 and
                // reports code 401.
                if (retry < MAX_RETRY_COUNT) {
                    retry++;
                    TDAdvertManagerController.getInstance().getAdvertToken(advertType);
                } else {
                    handleError(new AppException("token不存在或者已过期"), msg, 401, null);
                }
                break;
            default:
                // Any other code is reported with its own code and message, wrapped in a
                // ResponseException.
                ResponseInfo responseInfo = new ResponseInfo();
                responseInfo.setMessage(msg);
                responseInfo.setStatus(code);
                handleError(new ResponseException(responseInfo), msg, code, null);
                break;
        }
    }

    private void handleError(Throwable throwable, String message, int code, T data) {
        // Calls the Observer's onError(Throwable) with the new exception before the overload
        // chain, then clears the retry count so a later 401 triggers a token request again.
        onError(throwable);
        onError(throwable, message, code, data);
        retry = 0;
    }

}
