/*
 * Ties a background task to a Fragment held through a weak reference; listener callbacks are
 * delivered only while the Fragment is still held and attached.
 */
package com.dordevel.ffadsdk.Common.task;

import androidx.fragment.app.Fragment;

import com.dordevel.ffadsdk.Common.task2.TaskListener;

public abstract class FragmentTask<Result> extends OwnerTask<Fragment,Result> {

    public FragmentTask(Fragment fragment) {
        super(fragment);
    }

    public FragmentTask(Fragment fragment,TaskListener<Result> listener) {
        super(fragment);
        setListener(listener);
    }

    @Override
    protected boolean getMainHandler() {
        Fragment fragment = getOwner();
        if(fragment==null)return false;
        // getActivity returns null once the Fragment is detached, which suppresses the callbacks.
        return fragment.getActivity() != null;
    }

}
