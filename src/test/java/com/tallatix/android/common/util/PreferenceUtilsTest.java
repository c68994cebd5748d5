/*
 * Checks that SP and PreferenceUtils share one preferences store and convert between stored types
 * when reading. Reader settings load as the saved block with single setters applied on top, and a
 * reset keeps night mode. The auto-buy flag is stored separately for each signed-in username.
 */
package com.tallatix.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void spAndPreferenceUtilsShareOneFileAndReadValuesOfAnotherType() {
        // Each write through one class is read back through the other, which shows they use the
        // same file.
        SP.INSTANCE.setValue("isNewRnking", true);
        assertTrue(PreferenceUtils.getBoolean("isNewRnking", false));
        PreferenceUtils.putInt("isReadingPreference", 2);
        assertEquals(2, SP.INSTANCE.getIntValue("isReadingPreference", -1));
        SP.INSTANCE.setValue("member_request_time", 1700000000000L);
        assertEquals(Long.valueOf(1700000000000L), PreferenceUtils.getLong("member_request_time", 0L));

        // a port saved as a number is still read as text, a count saved as text as a number
        SP.INSTANCE.setValue("debug_custom_address_port", 8080);
        assertEquals("8080", SP.INSTANCE.getStringValue("debug_custom_address_port"));
        PreferenceUtils.putString("pop_message_show_times_for_hour", " 3");
        assertEquals(3, PreferenceUtils.getInt("pop_message_show_times_for_hour", 0));

        // Setting null removes the key instead of storing a null value.
        SP.INSTANCE.setValue("isNewRnking", null);
        assertFalse(PreferenceUtils.getSharedPreferences().contains("isNewRnking"));
        // A key that was never written reads as empty text, and the font index falls back to
        // "default".
        assertEquals("", SP.INSTANCE.getStringValue("never_saved"));
        assertEquals("default", PreferenceUtils.getFontIndex());
    }

    @Test
    public void readerSettingsComeBackWithSingleChangesOnTopAndResetKeepsNightMode() {
        BookSettingInfo settings = PreferenceUtils.loadBookSettings();
        settings.setFontSize(22);
        settings.setFlipPageModel(2);
        PreferenceUtils.saveBookSettings(settings);
        // The screen-on time and night mode are saved after the settings block, yet the next load
        // must include them.
        PreferenceUtils.setKeepScreenOnTime(10);
        PreferenceUtils.saveNightMode(true);

        BookSettingInfo loaded = PreferenceUtils.loadBookSettings();
        assertEquals(22, loaded.getFontSize());
        assertEquals(2, loaded.getFlipPageModel());
        assertEquals(10, loaded.getKeepScreenOnTime());
        assertTrue(loaded.isNightMode());

        // Once the cached settings are marked stale, loading starts again from BookSettingInfo
        // defaults, while the separately saved night mode remains.
        PreferenceUtils.setBookSettingsCached(false);
        BookSettingInfo reset = PreferenceUtils.loadBookSettings();
        assertEquals(new BookSettingInfo().getFontSize(), reset.getFontSize());
        assertEquals(new BookSettingInfo().getKeepScreenOnTime(), reset.getKeepScreenOnTime());
        assertTrue(reset.isNightMode());
    }

    @Test
    public void autoBuyIsKeptPerAccount() {
        UserInfo first = new UserInfo();
        first.setUsername("reader_a");
        ApplicationData.instance.getUserManager().saveUserInfo(first);
        PreferenceUtils.setAutoBuyNext("1001", true);
        assertTrue(PreferenceUtils.isAutoBuyNext("1001"));

        UserInfo second = new UserInfo();
        second.setUsername("reader_b");
        // Signing in as reader_b hides reader_a's flag for book 1001, and switching back to
        // reader_a finds it set again.
        ApplicationData.instance.getUserManager().saveUserInfo(second);
        assertFalse(PreferenceUtils.isAutoBuyNext("1001"));

        ApplicationData.instance.getUserManager().saveUserInfo(first);
        assertTrue(PreferenceUtils.isAutoBuyNext("1001"));
    }
}
