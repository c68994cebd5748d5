/*
 * Builds RxJava transformers that choose threads for a request. Most run the upstream on the io
 * scheduler and deliver results on the Android main thread, while background keeps both on io. The
 * loading variants all go through withLoading, which also shows a LoadingDialog while subscribed
 * and dismisses it when the stream ends or is disposed. The payment variants only fix the dialog
 * message and whether it can be cancelled.
 */
package com.tallatix.android.network;

import android.app.Activity;

import com.tallatix.android.ui.view.search.loading.LoadingDialog;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求的线程切换：在 io 线程请求，在主线程回调；带 loading 的版本在请求期间显示加载框
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 后台任务：订阅和回调都在 io 线程
     */
    public static <T> ObservableTransformer<T, T> background() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    public static <T> ObservableTransformer<T, T> applySchedulersWithLoading(Activity activity, String message) {
        return withLoading(activity, message, true);
    }

    /**
     * 支付下单：不可取消的加载框
     */
    public static <T> ObservableTransformer<T, T> transformer(Activity activity, String payChannel, boolean cancelable) {
        return withLoading(activity, "正在创建" + payChannel + "订单...", cancelable);
    }

    /**
     * 支付结果查询
     */
    public static <T> ObservableTransformer<T, T> orderTransformer(Activity activity, String payChannel) {
        return withLoading(activity, "正在查询" + payChannel + "支付结果...", false);
    }

    private static <T> ObservableTransformer<T, T> withLoading(Activity activity, String message, boolean cancelable) {
        Scheduler main = AndroidSchedulers.mainThread();
        return upstream -> {
            // One holder per compose call, shared by the lambdas below so doFinally can dismiss
            // the dialog that doOnSubscribe created.
            final LoadingDialog[] dialog = new LoadingDialog[1];
            // Subscription travels upward, so the later subscribeOn(main) runs doOnSubscribe on
            // the main thread, where the dialog can be built, and the earlier subscribeOn(io) then
            // moves the request itself to io.
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(main)
                    .doOnSubscribe(d -> {
                        // When the activity is null or finishing, dialog[0] stays null and
                        // doFinally does nothing.
                        if (activity != null && !activity.isFinishing()) {
                            dialog[0] = new LoadingDialog(activity, message, cancelable, false);
                            dialog[0].show();
                        }
                    })
                    .subscribeOn(main)
                    .doFinally(() -> {
                        if (dialog[0] != null && dialog[0].isShowing()) {
                            dialog[0].dismiss();
                        }
                    });
        };
    }
}
