package com.tallatix.android.common.database;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.model.UserInfo;

/**
 * The per-user tables of the database in tests. Each test starts on the database of a fresh
 * process (FreshProcessListener.AppState).
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    /**
     * The account the app keeps after sign-in; the per-user tables key their rows by its name.
     */
    public static void signIn(String userName) {
        UserInfo user = new UserInfo();
        user.setUsername(userName);
        ApplicationData.instance.getUserManager().saveUserInfo(user);
    }
}
