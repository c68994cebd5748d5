/*
 * Runs the app from its launcher intent under Robolectric and walks through at most MAX_SCREENS
 * screens, printing and capturing each one. launch builds each activity with build, lets the host
 * run its timers and hands the screen to show. It then takes the next activity that screen
 * started, through nextScreen. When the screen started nothing, it taps the first clickable text
 * that firstClickableText finds and looks again. The walk ends when no screen follows or the limit
 * is reached, and try-with-resources closes the host and its server in either case. main runs the
 * same test through JUnitCore, so it can be started as a plain Java program.
 */
package com.tallatix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: runs the app as a device would, under Robolectric. It starts the stand-in
 * server, builds the manifest's launcher activity from the launch intent, lets the main looper run
 * its timers, follows each activity the app itself starts, and prints each screen's class and
 * visible texts and saves a PNG of it under target/screens/. The host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Caps the walk, so two screens that keep starting each other cannot loop forever.
     */
    private static final int MAX_SCREENS = 6;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (TestHost host = TestHost.start(app)) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = build(intent);
            for (int screen = 1; activity != null && screen <= MAX_SCREENS; screen++) {
                // Eight seconds of looper time, which the host gives in 100 ms steps, so splash
                // timers and posted work fire before the screen is captured.
                host.runTimers(Duration.ofSeconds(8));
                show(activity, screen);
                Intent next = nextScreen(activity);
                if (next == null) {
                    // a screen that waits for the user: tap its first choice, as a user would
                    View choice = firstClickableText(activity.getWindow().getDecorView());
                    if (choice != null) {
                        System.out.println("   tap \"" + ((TextView) choice).getText() + "\"");
                        choice.performClick();
                        host.runTimers(Duration.ofSeconds(2));
                        next = nextScreen(activity);
                    }
                }
                // A null next makes activity null, and the loop condition then ends the walk.
                activity = next == null ? null : build(next);
            }
        }
    }

    /**
     * Robolectric queues every intent the activity started. Intents with no component cannot be
     * turned into a class here, so they are skipped until one names a class or the queue runs out.
     */
    private static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Searches depth-first in child order, so the first match wins, and a view that is not VISIBLE
     * hides its whole subtree. Only enabled, clickable TextViews with text count, which is why the
     * caller can cast the result and print its label.
     */
    private static View firstClickableText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.isClickable() && view.isEnabled()
                && ((TextView) view).getText().length() > 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstClickableText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity build(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. asSubclass throws ClassCastException if the named
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        return controller.get();
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Runs pending main-looper work, such as layout, so the decor view has its size before it
        // is drawn.
        ShadowLooper.idleMainLooper();
        // A view that has not been laid out reports 0, and then a 1080 by 1920 bitmap is used so
        // drawing still has a canvas.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The name is the screen number plus the class's simple name, for example
        // 2-MainActivity.png, so a later run overwrites the same files.
        File png = new File(dir, screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   \"" + text.toString().trim().replace('\n', ' ') + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** java -Drobolectric.usePreinstrumentedJars=false -cp <test class path> com.tallatix.android.LaunchApp */
    public static void main(String[] args) {
        // JUnitCore goes through the @RunWith runner, so the Robolectric sandbox is set up as it
        // is in a test run. Failure traces go to stderr, and the exit code is 0 only on success.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
