/*
 * Stand-in for the closed Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no
 * package registry serves. It has only the members this project calls. It sends nothing: it keeps
 * what it is given in memory, where a test can read it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /**
     * One onEvent call as it was given.
     */
    public static final class Event {
        public final String id;
        public final Map<String, String> params;

        Event(String id, Map<String, String> params) {
            this.id = id;
            this.params = params == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(params));
        }

        @Override
        public String toString() {
            return params.isEmpty() ? id : id + params;
        }
    }

    private static final List<Event> sEvents = new ArrayList<>();
    private static final List<String> sErrors = new ArrayList<>();
    private static final List<String> sResumed = new ArrayList<>();
    private static final List<String> sPaused = new ArrayList<>();
    private static int sKillCount;

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        synchronized (MobclickAgent.class) {
            sEvents.add(new Event(eventId, params));
        }
    }

    public static void onResume(Context context) {
        synchronized (MobclickAgent.class) {
            sResumed.add(context == null ? "null" : context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        synchronized (MobclickAgent.class) {
            sPaused.add(context == null ? "null" : context.getClass().getName());
        }
    }

    public static void reportError(Context context, String error) {
        synchronized (MobclickAgent.class) {
            sErrors.add(error);
        }
    }

    public static void reportError(Context context, Throwable error) {
        synchronized (MobclickAgent.class) {
            sErrors.add(String.valueOf(error));
        }
    }

    public static void onKillProcess(Context context) {
        synchronized (MobclickAgent.class) {
            sKillCount++;
        }
    }

    // ---- for tests: what the stand-in was given ----

    public static synchronized List<Event> getRecordedEvents() {
        return new ArrayList<>(sEvents);
    }

    public static synchronized List<String> getRecordedErrors() {
        return new ArrayList<>(sErrors);
    }

    public static synchronized List<String> getResumedPages() {
        return new ArrayList<>(sResumed);
    }

    public static synchronized List<String> getPausedPages() {
        return new ArrayList<>(sPaused);
    }

    public static synchronized int getKillProcessCount() {
        return sKillCount;
    }

    public static synchronized void clearRecords() {
        sEvents.clear();
        sErrors.clear();
        sResumed.clear();
        sPaused.clear();
        sKillCount = 0;
    }
}
