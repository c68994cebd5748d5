/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.LifecycleManager. initialize(application)
 * registers for the application's activity lifecycle and passes each event on to the listeners
 * added; getInstance() is null until then.
 */
package com.sigmob.windad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleManager {

    private static LifecycleManager sInstance;

    private final List<ActivityLifecycleListener> mListeners = new CopyOnWriteArrayList<>();

    private LifecycleManager(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mListeners.forEach(listener -> listener.onActivityCreated(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mListeners.forEach(listener -> listener.onActivityStarted(activity));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mListeners.forEach(listener -> listener.onActivityResumed(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mListeners.forEach(listener -> listener.onActivityPaused(activity));
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mListeners.forEach(listener -> listener.onActivityStopped(activity));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mListeners.forEach(listener -> listener.onActivityDestroyed(activity));
            }
        });
    }

    public static synchronized void initialize(Application application) {
        if (sInstance == null && application != null) {
            sInstance = new LifecycleManager(application);
        }
    }

    public static synchronized LifecycleManager getInstance() {
        return sInstance;
    }

    public void addLifecycleListener(ActivityLifecycleListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
