/*
 * Stands in for the FBReader library (org.geometerplus.zlibrary.core.application.ZLKeyBindings),
 * which no package registry serves. Binds a key code (short or long press) to an action name; the
 * action "none" unbinds the key. Bindings are kept in SharedPreferences, so every ZLKeyBindings
 * object sees the same ones.
 */
package org.geometerplus.zlibrary.core.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatix.android.common.application.ApplicationData;

public class ZLKeyBindings {

    private static final String PREFERENCES_NAME = "fbreader_key_bindings";
    public static final String NO_ACTION = "none";

    public void bindKey(int key, boolean longPress, String actionId) {
        SharedPreferences.Editor editor = preferences().edit();
        if (actionId == null || NO_ACTION.equals(actionId)) {
            editor.remove(keyName(key, longPress));
        } else {
            editor.putString(keyName(key, longPress), actionId);
        }
        editor.apply();
    }

    private static String keyName(int key, boolean longPress) {
        return (longPress ? "long:" : "short:") + key;
    }

    private static SharedPreferences preferences() {
        return ApplicationData.globalContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
