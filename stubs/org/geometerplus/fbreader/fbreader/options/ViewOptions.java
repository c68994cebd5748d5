/*
 * Stands in for the FBReader library (org.geometerplus.fbreader.fbreader.options.ViewOptions),
 * which no package registry serves. The project sets ColorProfileName ("defaultLight" /
 * "defaultDark") to keep the local-book reader's colours in line with day/night mode; the value
 * is kept in SharedPreferences, so every ViewOptions object sees the same one.
 */
package org.geometerplus.fbreader.fbreader.options;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatix.android.common.application.ApplicationData;

public class ViewOptions {

    private static final String PREFERENCES_NAME = "fbreader_options";

    public final StringOption ColorProfileName = new StringOption("view_color_profile_name", "defaultLight");

    public static class StringOption {
        private final String mKey;
        private final String mDefaultValue;

        StringOption(String key, String defaultValue) {
            mKey = key;
            mDefaultValue = defaultValue;
        }

        public String getValue() {
            return preferences().getString(mKey, mDefaultValue);
        }

        public void setValue(String value) {
            if (value == null) {
                value = mDefaultValue;
            }
            preferences().edit().putString(mKey, value).apply();
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationData.globalContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
