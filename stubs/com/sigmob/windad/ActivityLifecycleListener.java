/*
 * Stand-in for the closed Sigmob SDK: com.sigmob.windad.ActivityLifecycleListener, what
 * LifecycleManager tells of each activity's lifecycle.
 */
package com.sigmob.windad;

import android.app.Activity;

public interface ActivityLifecycleListener {

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
