package com.tallatix.android;

import com.j256.ormlite.dao.DaoManager;
import com.tallatix.android.common.database.ormlite.DatabaseHelper;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.actionqueue.action.PopMessageDialog;
import com.tallatix.android.component.ad.sdk.cache.TDAdCache;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part: on a device each start of the app is a new process. Under Robolectric the JVM
 * and the app's loaded classes outlive a test, so what a new process would start without is put
 * back here, in one place, before every test:
 * <ul>
 * <li>the JVM's default crash handler (this listener, named in the pom), which the app's
 * CrashHandler wraps: the handler an earlier test's app installed is not wrapped again;</li>
 * <li>the state the app keeps in static fields ({@link AppState}, which Robolectric runs in each
 * test's sandbox before the test's app is created; registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).</li>
 * </ul>
 */
public class FreshProcessListener extends RunListener {

    private Thread.UncaughtExceptionHandler mHandler;

    @Override
    public void testStarted(Description description) {
        mHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(mHandler);
    }

    /** The app's process-wide state as a new process finds it. */
    public static final class AppState implements TestEnvironmentLifecyclePlugin {

        @Override
        public void onSetupApplicationState() {
            reset();
        }

        /**
         * Drops what an earlier run of the app left in static fields. A test also calls it where the
         * app's process ends and the app starts again on the same files.
         */
        public static void reset() {
            try {
                // the database of the earlier run's files: the next DAO opens the current one
                Field database = field(DatabaseHelper.class, "instance");
                DatabaseHelper helper = (DatabaseHelper) database.get(null);
                if (helper != null) {
                    helper.close();
                    database.set(null, null);
                }
                DaoManager.clearCache();
                // caches read from that database: the shelf (with its selection and open folder), ad strategies
                field(ShelfManager.class, "sInstance").set(null, null);
                field(TDAdCache.class, "instance").set(null, null);
                // a visitor registration whose answer the earlier run did not wait for
                field(BuyBookHelper.class, "sRegisteringVisitor").set(null, false);
                ((List<?>) field(BuyBookHelper.class, "sVisitorCallbacks").get(null)).clear();
                PopMessageDialog.sShowing = false;
                // the earlier run's screens, dialogs and toast
                field(ActivityStack.class, "activities").set(null, null);
                for (String dialog : new String[]{"taskDialog", "commonDialog", "newUserDialog"}) {
                    field(DialogHelper.class, dialog).set(null, null);
                }
                field(CommonUtils.class, "sToast").set(null, null);
                field(CommonUtils.class, "sLoadingDialog").set(null, null);
                // reader settings read from the earlier run's preferences; the client built on its addresses
                field(PreferenceUtils.class, "sBookSettings").set(null, null);
                ApiClient.instance = null;
                // the event bus with the earlier run's screens still subscribed to it
                field(EventBus.class, "defaultInstance").set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("a field of the app's process-wide state has moved", e);
            }
        }

        private static Field field(Class<?> type, String name) throws NoSuchFieldException {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
    }
}
