package com.tallatix.android;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part: notes what the app hands Umeng's analytics (the real SDK, which would send it
 * to Umeng's servers). A test names this shadow in its {@code @Config(shadows = ...)};
 * robolectric.properties has Robolectric instrument com.umeng, whose classes lack the stack map
 * frames a JVM's verifier asks for.
 */
@Implements(MobclickAgent.class)
public class UmengShadow {

    public static final List<String> events = new ArrayList<>();
    public static final List<String> errors = new ArrayList<>();
    public static final List<String> resumed = new ArrayList<>();
    public static final List<String> paused = new ArrayList<>();
    public static int killCount;

    public static void clear() {
        events.clear();
        errors.clear();
        resumed.clear();
        paused.clear();
        killCount = 0;
    }

    @Implementation
    protected static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    @Implementation
    protected static void onEvent(Context context, String eventId, Map<String, String> params) {
        events.add(params == null || params.isEmpty() ? eventId : eventId + params);
    }

    @Implementation
    protected static void onResume(Context context) {
        resumed.add(context.getClass().getName());
    }

    @Implementation
    protected static void onPause(Context context) {
        paused.add(context.getClass().getName());
    }

    @Implementation
    protected static void reportError(Context context, Throwable error) {
        errors.add(String.valueOf(error));
    }

    @Implementation
    protected static void onKillProcess(Context context) {
        killCount++;
    }
}
