package com.tallatix.android.ui.view.homepage.presenter2;

/**
 * Interface for communication between HomePresenter and container Activity.
 */
public interface HomeHost {
    /**
     * position is the tab index used by HomePresenter: 0 bookshelf, 1 store, 2 category, 3 member,
     * 4 ranking.
     */
    void onTabSelected(int position);

    void onOperationBookLoaded(String bookId);

    int getCurrentTab();
}
