/*
 * Priority levels from 0 to 4; a larger number runs first.
 */
package com.dordevel.ffadsdk.Common.task2;

public interface TaskPriority {
    int LOWEST = 0;
    int LOW = 1;
    int NORMAL = 2;
    int HIGH = 3;
    int HIGHEST = 4;
}
