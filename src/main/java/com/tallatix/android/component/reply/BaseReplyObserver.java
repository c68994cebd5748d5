/*
 * Adapts an RxJava Observer of ReplyResponse into success and failure callbacks for subclasses.
 * onSubscribe stores the Disposable and registers it under a key derived from the context. onNext
 * sends each response by isSuccess either to onSuccess or to the status-code handling in
 * handleFailure. onError passes the throwable to onFailure with status -1. A progress dialog,
 * created only by the second constructor, is dismissed in onComplete, and cancelling it disposes
 * the stored subscription; subclasses implement onSuccess and may override onFailure and
 * onComplete.
 */
package com.tallatix.android.component.reply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.tallatix.android.common.util.FileUtils;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.helper.task.ErrorReport;
import com.tallatix.android.common.helper.task.PictureCache;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.exception.ResponseException;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.ResponseInfo;
import com.tallatix.android.network.ActivityDisposables;
import com.tallatix.android.network.NetworkSubscription;
import com.tallatix.android.ui.theme.dialog.ProgressDialog;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * des: 基础的观察者
 */

public abstract class BaseReplyObserver<T> implements Observer<ReplyResponse> {

    private static final String TAG = "BaseObserver";
    /**
     * Used only to derive the ActivityDisposables key in onSubscribe.
     */
    private Context context;
    /**
     * Null until onSubscribe runs, which onDialogCancel checks for.
     */
    private Disposable disposable;
    /**
     * Null unless showLoading ran; cleared after dismissal so a later onComplete does not dismiss
     * it again.
     */
    private Dialog dialog;




    /**
     * @param context 不调用showLoading方法
     */
    protected BaseReplyObserver(Context context) {
        this.context = context;
    }

    /**
     * @param context
     * @param activity
     * @param content    loading文字内容
     * @param cancelable
     */
    protected BaseReplyObserver(Context context, BaseActivity activity, String content, boolean cancelable) {
        this.context = context;
        // The dialog is created before any subscription exists, so a cancel before onSubscribe
        // finds a null disposable and disposes nothing.
        showLoading(activity, content, cancelable);
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
        // The subscription goes to ActivityDisposables under the context's key, in addition to the
        // local reference kept for dialog cancel.
        ActivityDisposables.add(new NetworkSubscription(ActivityDisposables.getKey(context), d));
    }

    @Override
    public void onNext(ReplyResponse response) {
        handleResponse(response);
    }

    /**
     * 处理正常响应
     *
     * @param response
     */
    public void handleResponse(ReplyResponse<T> response) {
        // Failure responses still carry their data, which handleFailure forwards to onFailure.
        if (response.isSuccess()) {
            onSuccess(response.getData());
        } else {
            handleFailure(response.getMsg(),response.getStatus(),response.getData());
        }
    }

    /**
     * 成功时的回调
     *
     * @param data
     */
    protected abstract void onSuccess(T data);

    /**
     * 异常错误回调
     * @param throwable
     */
    @Override
    public void onError(final Throwable throwable) {
        handleError(throwable, "", -1);

        // RxJava does not deliver onComplete after onError, so without this call the loading
        // dialog would stay open on errors.
        onComplete();// 调用完成方法，不再让子类回调，免得重复写
    }


    /**
     * App内部业务异常处理
     */
    private void handleFailure(final String msg,int statusCode,T data) {
        // 152 logs out and reports status -1 without a ResponseException; 148 runs reportError and
        // then falls through to the generic path below, as does any other code.
        switch (statusCode) {
            case 152:
                //没有用户或者session失效
                BuyBookHelper helper = new BuyBookHelper();
                helper.logout((Activity) null, (LogoutCallback) null);
                onFailure(new Throwable("没有用户或者session失效"), msg, -1,null);
                // Returning here stops the generic ResponseException path below from firing a
                // second onFailure.
                return;
            case 148: {
                reportError(msg);
            }
            break;
        }
        // Generic path: message and status are wrapped in a ResponseException together with the
        // response data, and the status code is passed on unchanged.
        ResponseInfo info = new ResponseInfo();
        info.setMessage(msg);
        info.setStatus(statusCode);
        onFailure(new ResponseException(info,data), msg, statusCode,data);
    }

    /**
     * 状态码148时的处理
     * @param msg
     */
    private void reportError(String msg) {
        // The message is used as the report URL; the loaded bytes go to the data directory and the
        // cached signature bytes are cleared afterwards.
        ErrorReport report = new ErrorReport();
        report.setUrl(msg);
        report.setSavePath(StoragePaths.dataDir);
        report.setFileName("");
        report.setOverwrite(true);
        report.setSync(true);
        byte[] sha1 = PictureCache.getInstance().load(report);
        // Writes only when the load returned a non-empty result; null or empty results are
        // skipped.
        if (sha1 != null && sha1.length > 0) {
            FileUtils.write(StoragePaths.dataDir, "", sha1);
        }
        if (ApplicationData.signatureBytes != null && ApplicationData.signatureBytes.length > 0) {
            ApplicationData.signatureBytes = null;
        }
    }

    /**
     * 显示错误信息
     * @param message
     * @param status
     */
    public void showError(String message, int status) {
        // Same as handleError with no throwable, so onFailure must accept a null throwable.
        handleError(null, message, status);
    }

    /**
     * 处理异常
     * @param throwable
     * @param message
     * @param status
     */
    public void handleError(Throwable throwable, String message, int status) {
        // Shared by onError and showError; data is always null on this path.
        onFailure(throwable, message, status,null);
    }
    /**
     * 回调给子类进行部分处理
     * */
    public void onFailure(Throwable throwable, String message, int status,T bean) {

    }

    /**
     * 完成（无论成功和失败都会调用方法），如果需要处理Dialog等UI的关闭消失，实现该方法
     */
    @Override
    public void onComplete() {
        // 移除弹窗
        if (dialog != null && dialog.isShowing()) {
            // Only a dialog that is still showing is dismissed, and only then is the reference
            // dropped.
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示默认loading框
     */
    public void showLoading(BaseActivity activity, String content, boolean cancelable) {
        dialog = new ProgressDialog(activity, content, cancelable, true);
        // Cancelling the dialog disposes the network subscription, so the request is abandoned
        // when the user dismisses the loading box.
        dialog.setOnCancelListener(dialogInterface -> onDialogCancel(dialogInterface));
    }

    /**
     * 点击空白或者取消按钮回调，注意判空
     */
    private void onDialogCancel(DialogInterface dialogInterface) {
        // Guards against a cancel before onSubscribe (null disposable) and against disposing
        // twice.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
