/*
 * Checks both paths of the app's uncaught-exception handling under Robolectric with UmengShadow in
 * place. A crash on an ordinary thread is written to the error file, reported once through
 * UmengShadow, finishes open activities and asks for exit status 0. A crash on the thread named
 * umengsocial goes only to the callback registered on ApplicationData. Each crash runs on a new
 * named thread while a SecurityManager records and refuses System.exit, so the test JVM stays up.
 */
package com.tallatix.android.common.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.tallatix.android.UmengShadow;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.ui.view.setting.PushSettingActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UmengShadow.class)
public class CrashHandlerTest {

    /** A device's runtime has its own default handler in place before the application starts. */
    private static final Thread.UncaughtExceptionHandler RUNTIME_HANDLER = (thread, ex) -> { };
    /**
     * Holds the JVM's own default handler so it can be put back once this class is done; otherwise
     * later test classes would inherit the do-nothing handler.
     */
    private static Thread.UncaughtExceptionHandler sJvmHandler;

    private final Application app = RuntimeEnvironment.getApplication();
    private File log;

    @BeforeClass
    public static void installRuntimeHandler() {
        sJvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This runs before any test's application is created, so the app finds an existing default
        // handler, as it would on a device. The later check that the default is a CrashHandler
        // shows the app replaced it.
        Thread.setDefaultUncaughtExceptionHandler(RUNTIME_HANDLER);
    }

    @AfterClass
    public static void restoreJvmHandler() {
        Thread.setDefaultUncaughtExceptionHandler(sJvmHandler);
    }

    @Before
    public void setUp() {
        // The crash log goes under StoragePaths.getErrorDir, so storage is reported mounted and
        // permissions are granted before the crash is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        log = new File(StoragePaths.getErrorDir(), "exception.txt");
        // Removing the log first lets the share-thread test assert that nothing was written.
        log.delete();
        // Clears the errors and kill count that UmengShadow kept from an earlier test.
        UmengShadow.clear();
    }

    @Test
    public void uncaughtCrashIsWrittenToTheErrorFileReportedAndEndsTheApp() throws Exception {
        assertTrue(app instanceof ApplicationData);
        assertSame(app, ApplicationData.instance);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Activity screen = Robolectric.buildActivity(PushSettingActivity.class).setup().get();

        List<Integer> exits = crashOn("worker", new IllegalStateException("disk gone"));

        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // (?s) lets the final .* run across lines. The file must start with a newline, a
        // millisecond timestamp and a newline, then the exception's toString and stack frames that
        // include this test class.
        assertTrue(text, text.matches("(?s)\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\n"
                + "java.lang.IllegalStateException: disk gone\n\tat .*CrashHandlerTest.*"));
        assertEquals(Collections.singletonList("java.lang.IllegalStateException: disk gone"),
                UmengShadow.errors);
        assertEquals(1, UmengShadow.killCount);
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList(0), exits);
    }

    @Test
    public void crashOnTheShareThreadGoesToTheShareDialogOnly() throws Exception {
        List<Throwable> shareErrors = new ArrayList<>();
        ApplicationData.instance.registerCallback(shareErrors::add);
        RuntimeException error = new RuntimeException("share failed");

        List<Integer> exits = crashOn("umengsocial", error);

        assertEquals(Collections.singletonList(error), shareErrors);
        assertFalse(log.exists());
        assertTrue(UmengShadow.errors.isEmpty());
        assertTrue(exits.isEmpty());
    }

    /**
     * Throws the error out of a thread of that name and returns the exit statuses the app asked
     * for meanwhile (the exit itself is refused, so the test run goes on).
     */
    @SuppressWarnings("removal")
    private static List<Integer> crashOn(String threadName, RuntimeException error) throws InterruptedException {
        // Written by the crashing thread and read by the test thread, so a copy-on-write list is
        // used.
        List<Integer> exits = new CopyOnWriteArrayList<>();
        SecurityManager trap = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            // Only exit is refused: its status is recorded and the SecurityException stops it,
            // while every other permission check passes.
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(trap);
        try {
            Thread thread = new Thread(() -> {
                throw error;
            }, threadName);
            thread.start();
            // The handler runs on the dying thread itself, so join returns after it finishes. The
            // 10-second bound keeps a handler that never returns from stalling the run.
            thread.join(10_000);
        } finally {
            // Cleared in finally so the exit trap never outlives the crash under test.
            System.setSecurityManager(null);
        }
        return exits;
    }
}
