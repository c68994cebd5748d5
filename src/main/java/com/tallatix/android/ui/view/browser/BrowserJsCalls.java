/*
 * Sends URLs and JavaScript calls into the hosting page when the given context implements
 * BrowserHost; any other context is ignored.
 */
package com.tallatix.android.ui.view.browser;

import android.content.Context;

public class BrowserJsCalls {
    public static void openUrl(Context context, String url) {
        if (context instanceof BrowserHost) {
            ((BrowserHost) context).loadUrl(url);
        }
    }

    public static void replySuccess(Context context, int shareType, String callback) {
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled; for
        // example a"b becomes a\"b. A null callback is passed as the text null.
        if (context instanceof BrowserHost) {
            // 转义后再放入JS字符串字面量
            String escaped = callback == null ? null : callback.replace("\\", "\\\\").replace("\"", "\\\"");
            ((BrowserHost) context).loadUrl("javascript:replySuc(" + shareType + ",\"" + escaped + "\");");
        }
    }

    public static void notifyShareResult(Context context, int type) {
        if (context instanceof BrowserHost) {
            ((BrowserHost) context).loadUrl("javascript:shareFinish(" + type + ");");
        }
    }
}
