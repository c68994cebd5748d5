/*
 * Ties a background task to an Activity held through a weak reference. OwnerTask delivers listener
 * callbacks only while this check finds the Activity still usable.
 */
package com.dordevel.ffadsdk.Common.task;

import android.app.Activity;
import android.os.Build;

import com.dordevel.ffadsdk.Common.task2.TaskListener;

public abstract class ActivityTask<R> extends OwnerTask<Activity, R> {

    public ActivityTask(Activity activity) {
        super(activity);
    }

    public ActivityTask(Activity activity, TaskListener<R> listener) {
        super(activity);
        setListener(listener);
    }

    @Override
    protected boolean getMainHandler() {
        // Fails when the Activity is gone, has no window, is finishing or is destroyed;
        // isDestroyed exists only from API 17, so older versions pass once the other checks do.
        Activity activity = getOwner();
        if (activity == null) return false;

        if (activity.getWindow() == null) return false;
        if (activity.isFinishing()) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        }
        return true;
    }

}
