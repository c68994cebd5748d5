package com.tallatix.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the host with the stand-in server, the router as LoadingActivity sets
 * it up (male reading preference, the shelf set up), the screens a test starts (closed after it,
 * newest first), and the screen the app starts from another.
 */
public abstract class ScreenTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected TestHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        PreferenceUtils.putInt("isReadingPreference", 0);
        PreferenceUtils.putBoolean("isInitBookShelf", true);
    }

    @After
    public void closeScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        host.close();
    }

    /** lets the app run until the condition holds, at most about 10 s of real time */
    protected boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            host.runTimers(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return condition.getAsBoolean();
    }

    protected boolean awaitToast(String text) throws InterruptedException {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** the account signed in on an earlier run, with a session the stand-in gave it */
    protected void signIn(String username) {
        UserInfo account = new UserInfo();
        account.setUsername(username);
        account.setSessionId(host.server.openSession(username));
        ApplicationData.instance.getDataManager().saveUserInfo(account);
        ApplicationData.instance.getDataManager().setLogin(true);
    }

    /** the screen started and shown */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return startController(type, intent).get();
    }

    /** the screen the intent names, started, then half a second of the app's time */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        T screen = start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        host.runTimers(Duration.ofMillis(500));
        return screen;
    }

    protected <T extends Activity> ActivityController<T> startController(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    protected TDMainActivity home() {
        return start(TDMainActivity.class, new Intent(app, TDMainActivity.class));
    }

    /** the next intent the app starts (at most about 10 s) */
    protected Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            host.runTimers(Duration.ofMillis(100));
            Thread.sleep(38);
        }
        return null;
    }

    /** the next start of this screen from the given one, waited for */
    protected Intent startedIntent(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        host.runUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                next = shadowOf(from).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        }, Duration.ofSeconds(10));
        assertNotNull(screen.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** the screen the given one started, shown */
    protected <T extends Activity> T started(Activity from, Class<T> screen) throws InterruptedException {
        return start(screen, startedIntent(from, screen));
    }

    /** the first WebView in the view, e.g. a page's */
    public static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the dialog on screen that holds this view (the home screen's interstitial ad may be up beside it), or null */
    public static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** the clickable text of this name in the view, e.g. a filter's tab */
    protected static View tabNamed(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tabNamed(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
