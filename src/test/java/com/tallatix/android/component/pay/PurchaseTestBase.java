package com.tallatix.android.component.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehaviorManager;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the purchase and membership tests share: the stand-in server, the router, an account of its
 * data signed in as an earlier run left it, and the screens they start.
 */
public abstract class PurchaseTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected TestHost host;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init(); // the loading screen's step: the router
        PreferenceUtils.putBoolean("isInitBookShelf", true);
    }

    @After
    public void stopHost() {
        Collections.reverse(mControllers);
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        host.close();
        // an ad log upload the server's end left unfinished would hold off the next test's for 5 minutes
        ReflectionHelpers.setField(TDAdvertBehaviorManager.INSTANCE, "mCompressUploadTask", null);
        // the app's storage paths are fixed for the JVM, so the next test would find this one's files
        delete(new File(StoragePaths.dataDir));
        delete(new File(ChapterFileUtils.getDirectory(StoragePaths.baseDir)));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    protected void signIn(String username) {
        UserInfo account = new UserInfo();
        account.setUsername(username);
        account.setSessionId(host.server.openSession(username));
        user().saveUserInfo(account);
        user().setLogin(true);
    }

    protected static UserManager user() {
        return ApplicationData.instance.getDataManager();
    }

    /** the home screen, which the app keeps under every other screen */
    protected TDMainActivity startHome() {
        return start(TDMainActivity.class, new Intent(app, TDMainActivity.class));
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mControllers.add(controller);
        return controller;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** the next screen the activity started (an intent naming its class), or null */
    protected static Intent startedScreen(Activity activity) {
        Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** the next screen the activity starts within about 10 s, or null */
    protected Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = startedScreen(activity)) != null);
        return started[0];
    }

    /** lets the app run until the condition holds, at most about 10 s */
    protected boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 100);
    }

    protected boolean await(BooleanSupplier condition, int steps) throws InterruptedException {
        host.runUntil(condition, Duration.ofMillis(100L * steps));
        return condition.getAsBoolean();
    }
}
