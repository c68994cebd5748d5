/*
 * Stand-in for the closed Umeng share SDK's com.umeng.socialize.common.QueuedWork, which no
 * package registry serves. The app only sets whether the SDK runs its work on a thread pool.
 */
package com.umeng.socialize.common;

public class QueuedWork {

    public static boolean isUseThreadPool = true;

    private QueuedWork() {
    }
}
