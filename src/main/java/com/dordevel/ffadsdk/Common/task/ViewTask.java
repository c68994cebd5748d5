/*
 * Ties a background task to a View held through a weak reference; listener callbacks are delivered
 * only while the View is still held and attached to a window.
 */
package com.dordevel.ffadsdk.Common.task;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.dordevel.ffadsdk.Common.task2.TaskListener;

public abstract class ViewTask<R> extends OwnerTask<View,R> {

    @Override
    protected boolean getMainHandler() {
        View view = getOwner();
        // A View that has been detached from its window, or collected, suppresses every listener
        // callback.
        return view != null && ViewCompat.isAttachedToWindow(view);
    }

    public ViewTask(View view) {
        super(view);
    }

    public ViewTask(View view, TaskListener<R> listener) {
        super(view);
        setListener(listener);
    }

}
