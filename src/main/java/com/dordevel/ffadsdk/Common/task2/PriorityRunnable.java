/*
 * Wraps a Runnable with a priority so a PriorityBlockingQueue orders waiting work.
 */
package com.dordevel.ffadsdk.Common.task2;

import androidx.annotation.NonNull;

public class PriorityRunnable implements Comparable, Runnable {

    private int priority;
    private Runnable runnable;

    @Override
    public int compareTo(@NonNull Object o) {
        return comparePriority((PriorityRunnable)o);
    }


    public PriorityRunnable(int priority, Runnable runnable) {
        this.priority = priority;
        this.runnable = runnable;
    }

    public int comparePriority(@NonNull PriorityRunnable another) {
        // Inverted order: a larger priority compares as smaller, so it leaves the queue first,
        // e.g. HIGHEST (4) before NORMAL (2).
        return this.priority < another.priority ? 1 : (this.priority == another.priority ? 0 : -1);
    }

    @Override
    public void run() {
        runnable.run();
    }

}
