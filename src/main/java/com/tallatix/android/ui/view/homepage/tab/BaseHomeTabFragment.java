/*
 * Base class for the home tabs. It ties each tab to its hosting activity and registers the tab
 * with the default EventBus once its view exists. It also turns view creation and hide/show
 * changes into onShow and onHide calls. Subclasses put their content into R.id.fragment_root
 * through showFragment.
 */
package com.tallatix.android.ui.view.homepage.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.homepage.presenter2.HomeHost;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseHomeTabFragment extends BaseFragment {

    /**
     * Set in onAttach, so the activity must implement HomeHost or the cast throws
     * ClassCastException.
     */
    HomeHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (HomeHost) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same object is registered twice, so registration is skipped when
        // a subclass has already registered itself.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        onShow();
    }

    public abstract void onShow();

    public abstract void onHide();


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This fires only for hide/show transactions, so the first onShow comes from onViewCreated
        // instead.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * replace removes whatever child fragment_root already holds, and commit applies the change
     * asynchronously.
     */
    void showFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_root, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }
}
