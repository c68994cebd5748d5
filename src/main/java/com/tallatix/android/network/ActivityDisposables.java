/*
 * Tracks in-flight RxJava subscriptions per Context so they can all be cancelled together. The key
 * comes from the Context's class name and identity hash, and it is rebuilt the same way both by
 * add and by dispose. ApiSubscriber calls add from onSubscribe, and dispose must be called with
 * the same Context instance to cancel that page's work and drop its entry. Both methods are static
 * synchronized and share one map.
 */
package com.tallatix.android.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * 按页面记录进行中的请求，页面销毁时统一取消
 */
public class ActivityDisposables {

    /**
     * Shared by all pages; touched only inside the synchronized add and dispose, which both lock
     * on the class.
     */
    private static final Map<String, List<Disposable>> sDisposables = new HashMap<>();

    public static String getKey(Context context) {
        if (context == null) {
            // A null Context maps to the empty key, so every subscription added without a page
            // shares one bucket, and dispose(null) cancels them all.
            return "";
        }
        // The identity hash separates two live instances of the same page class, which share a
        // class name; a page that is destroyed and recreated is a new instance with a new key.
        return context.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(context));
    }

    /**
     * Same result as getKey.
     */
    public static String get(Context context) {
        return getKey(context);
    }

    public static void add(Context context, Disposable disposable) {
        add(new NetworkSubscription(getKey(context), disposable));
    }

    /**
     * Same as add(Context, Disposable).
     */
    public static void addDisposable(Context context, Disposable disposable) {
        add(context, disposable);
    }

    public static synchronized void add(NetworkSubscription subscription) {
        // A missing subscription or Disposable is dropped silently rather than stored.
        if (subscription == null || subscription.getDisposable() == null) {
            return;
        }
        List<Disposable> list = sDisposables.get(subscription.getKey());
        if (list == null) {
            list = new ArrayList<>();
            sDisposables.put(subscription.getKey(), list);
        }
        // 顺便清掉已经结束的请求
        Iterator<Disposable> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isDisposed()) {
                iterator.remove();
            }
        }
        list.add(subscription.getDisposable());
    }

    public static synchronized void dispose(Context context) {
        // Removing the entry first means a later add for the same page starts a fresh list rather
        // than joining the cancelled one.
        List<Disposable> list = sDisposables.remove(getKey(context));
        if (list == null) {
            return;
        }
        for (Disposable disposable : list) {
            // Finished requests are skipped, though dispose() on an already disposed one would do
            // no harm.
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
}
