/*
 * Defines three status codes (1 show, 2 hide, 3 close) with static checks that compare a status
 * against each code; any other value matches none of them.
 */
package com.tallatix.android.component.ad.sdk.config;

public abstract class TDBaseStatus {
    public static final int SHOW = 1;

    public static boolean success(int status) {
        return SHOW == status;
    }

    public static final int HIDE = 2;

    public static boolean fail(int status) {
        return HIDE == status;
    }

    public static final int CLOSE = 3;

    public static boolean close(int status) {
        return CLOSE == status;
    }
}
