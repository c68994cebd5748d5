/*
 * Lists what a home-screen view offers to its presenter: messages, refreshing and loading
 * indicators, the empty view, the search bar, a bookshelf refresh, its root view and the main
 * activity.
 */
package com.tallatix.android.ui.view.homepage.presenter2;

import android.view.View;

import com.tallatix.android.ui.view.TDMainActivity;

public interface HomeView {
    void showMessage(String msg);

    void setRefreshing(boolean refreshing);

    void showEmptyView(boolean isShow);

    void updateCheckInVisibility();

    void hideEmptyView();

    View getRootView();

    void refreshBookshelf();

    void showSearchBar();

    void hideSearchBar();

    TDMainActivity getMainActivity();

    boolean isVisibleToUser();

    void showLoading();

    void hideLoading();
}
