/*
 * Fragment base that defers data loading until its view exists and it is visible to the user.
 * onViewCreated stores the root view and calls initView, and whichever of onViewCreated or
 * setUserVisibleHint completes both conditions calls loadLazyData, at most once per attachment.
 * onAttach keeps the host as a BaseActivity so launches use its throttled startActivity, and
 * onDetach clears the host and both flags.
 */
package com.tallatix.android.ui.view.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 懒加载 Fragment 基类
 */
public class BaseFragment extends Fragment implements
        LazyFragmentContract {
    /**
     * Cast from the context in onAttach, so a host that is not a BaseActivity throws
     * ClassCastException; null after onDetach.
     */
    public BaseActivity activity;
    public View rootView;
    private boolean viewCreated;
    private boolean lazyLoaded;

    public View findView(int id) {
        // rootView is set only in onViewCreated; earlier calls throw NullPointerException.
        return rootView.findViewById(id);
    }

    @Override
    public boolean isViewCreated() {
        return viewCreated;
    }

    /* Override
     ---------------------------------------------------------------------------------*/

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        // Uses the host's startActivity for its throttle and transitions; falls back to Fragment's
        // own when detached.
        if (activity != null)
            activity.startActivity(intent);
        else
            super.startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initView();
        // Set only after initView, so a visibility change during initView cannot trigger loading
        // early.
        viewCreated = true;
        //可能中途改成可见
        if (getUserVisibleHint()) {
            lazyLoaded = true;
            loadLazyData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated && !lazyLoaded && isVisibleToUser) {
            lazyLoaded = true;
            loadLazyData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        // These are reset so that a reattached fragment loads again.
        lazyLoaded = false;
        viewCreated = false;
    }

    @Override
    public void loadLazyData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void scrollToTop() {

    }

}
