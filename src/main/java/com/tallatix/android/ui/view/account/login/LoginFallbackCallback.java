package com.tallatix.android.ui.view.account.login;

/**
 * Switches from the one-tap login to the regular login.
 */
public interface LoginFallbackCallback {

    /**
     * FastLoginFragment calls this on any one-tap failure or user switch.
     */
    void onFallback();

}
