/*
 * Funnels every public method into one of two private paths. The four on-prefixed methods,
 * trackEvent and logEvent only call sendToUmeng, and onEventWithParams is the one that passes
 * attributes. The other public methods go through trackBehaviorEvent, which sends to Umeng and
 * then appends to the local behaviour log; track and trackFormat first expand their format string.
 */
package com.tallatix.android.component.analytics.event;

import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.log.behavior.BookBehaviorSync;
import com.tallatix.android.component.log.core.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

/**
 * 统计埋点。所有事件都发给友盟 MobclickAgent.onEvent（上下文为 ApplicationData.instance）；
 * 用户行为类事件（reportEvent、track*）另外写入本地行为日志 BookBehaviorSync。
 * 事件名为空时不上报。
 */
public class EventTracker {

    private EventTracker() {
    }

    public static void onEvent(String eventId) {
        sendToUmeng(eventId, null);
    }

    public static void onEventCount(String eventId) {
        // Sends exactly what onEvent sends; no count value is attached.
        sendToUmeng(eventId, null);
    }

    /**
     * 翻页事件
     */
    public static void onPageEvent(String eventId) {
        sendToUmeng(eventId, null);
    }

    public static void onEventWithParams(String eventId, Map<String, String> params) {
        // A null params map falls back to the plain MobclickAgent.onEvent overload.
        sendToUmeng(eventId, params);
    }

    public static void trackEvent(String eventId) {
        sendToUmeng(eventId, null);
    }

    public static void logEvent(String eventId) {
        sendToUmeng(eventId, null);
    }

    public static void reportEvent(String behaviorName) {
        trackBehaviorEvent(behaviorName);
    }

    /**
     * args 不为空时按 String.format 填充 name 中的占位符，如 track("bookdetail_%s", bookId)
     */
    public static void track(String name, Object... args) {
        // If formatting fails, format returns null and the empty-name check drops the event
        // instead of sending the raw pattern.
        trackBehaviorEvent(format(name, args));
    }

    public static void trackFormat(String format, Object... args) {
        trackBehaviorEvent(format(format, args));
    }

    public static void trackBehavior(String behaviorName) {
        trackBehaviorEvent(behaviorName);
    }

    public static void trackAction(String behaviorName) {
        trackBehaviorEvent(behaviorName);
    }

    /**
     * 曝光事件
     */
    public static void trackDisplay(String behaviorName) {
        trackBehaviorEvent(behaviorName);
    }

    public static void trackClick(String behaviorName) {
        trackBehaviorEvent(behaviorName);
    }

    public static void trackGlobalEvent(String behaviorName) {
        trackBehaviorEvent(behaviorName);
    }

    private static void trackBehaviorEvent(String behaviorName) {
        // Only empty names stop here. A name that sendToUmeng drops for lack of an application
        // context is still recorded locally.
        if (TextUtils.isEmpty(behaviorName)) {
            return;
        }
        sendToUmeng(behaviorName, null);
        // record is synchronized and writes to disk on this thread whenever its buffer reaches
        // five lines.
        BookBehaviorSync.INSTANCE.record(behaviorName);
    }

    private static void sendToUmeng(String eventId, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // Events that arrive before ApplicationData.instance is set are logged and lost, not
        // queued.
        if (ApplicationData.instance == null) {
            Logger.warn("Umeng event dropped, no application context: " + eventId);
            return;
        }
        // Exceptions from the analytics call are logged, so an analytics failure does not
        // propagate to the caller.
        try {
            if (params == null) {
                MobclickAgent.onEvent(ApplicationData.instance, eventId);
            } else {
                MobclickAgent.onEvent(ApplicationData.instance, eventId, params);
            }
        } catch (Exception e) {
            Logger.error("Umeng event " + eventId + " error, the msg: " + e.getMessage());
        }
    }

    private static String format(String name, Object... args) {
        // With no args, the name is used literally and a % in it is not parsed: track("50%_off")
        // keeps that name, while track("a_%s", 7) gives "a_7".
        if (name == null || args == null || args.length == 0) {
            return name;
        }
        try {
            // Locale.ROOT keeps number formatting the same on every device locale.
            return String.format(Locale.ROOT, name, args);
        } catch (IllegalFormatException e) {
            Logger.error("Event name " + name + " format error, the msg: " + e.getMessage());
            return null;
        }
    }
}
