package com.tallatix.android.common.database;

import com.j256.ormlite.dao.DaoManager;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.model.UserInfo;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * The database as a freshly started app finds it. Robolectric gives each test a new app and data
 * folder, but DatabaseHelper keeps its single instance in a static field, which would carry an
 * earlier test's open database over; the rule closes it before and after each test, so the next
 * getInstance() opens the current app's database as a restarted app would.
 */
public final class TestDatabase extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        reset();
    }

    @Override
    protected void after() {
        try {
            reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the app's database; the next DAO opens it again. */
    public static void reset() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) field.get(null);
        if (helper != null) {
            helper.close();
            field.set(null, null);
        }
        DaoManager.clearCache();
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
