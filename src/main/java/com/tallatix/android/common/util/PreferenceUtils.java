/*
 * Typed access to the app's default SharedPreferences file, plus a cached copy of the reading
 * settings. The generic getters catch ClassCastException and convert values that were stored under
 * another type. putBoolean and putString let a boolean and a string share a name by moving the
 * string to key + "#string". Each reading setting is kept both under its own key and inside a Gson
 * json under "bookSettings". loadBookSettings rebuilds a BookSettingInfo from that json, overlays
 * the individual keys and caches the result in sBookSettings. The synchronized setters write their
 * key and then patch the cache if it is loaded.
 */
package com.tallatix.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.ormlite.cache.SettingFontDao;
import com.tallatix.android.common.database.ormlite.table.SettingFontModel;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.BookSettingInfo;
import com.tallatix.android.model.UserInfo;

import java.io.File;
import java.util.Set;

/**
 * 应用的默认 SharedPreferences（包名_preferences）的读写工具，SP 读写的是同一个文件。
 * 阅读设置除整份 json 外，常用项（夜间模式、主题、字号……）各自单独存一个键，
 * 阅读页和广告等处监听的就是这些键。
 */
public class PreferenceUtils {

    private static final String TAG = "PreferenceUtils";

    // 推送开关默认值
    public static final boolean PUSH_ON_DEFAULT = true;
    public static final boolean PUSH_BOOKSHELF_UPDATE_DEFAULT = true;
    public static final boolean PUSH_ACTIVITY_DEFAULT = true;
    public static final boolean PUSH_CHECKIN_DEFAULT = true;
    public static final boolean PUSH_TAQUAN_DUE_DEFAULT = true;
    // 书架更新提醒时段，三选一，默认晚间
    public static final boolean PUSH_BOOKSHELF_UPDATE_8_10_DEFAULT = false;
    public static final boolean PUSH_BOOKSHELF_UPDATE_12_14_DEFAULT = false;
    public static final boolean PUSH_BOOKSHELF_UPDATE_18_20_DEFAULT = true;

    // 夜间模式、书签默认值
    public static final boolean defaultOpenBookNight = false;
    public static final boolean defaultOpenAppNight = false;
    public static final boolean defaultBookMarkOff = false;

    // 任务页标签红点
    public static final String KEY_TASK_TAB0_CLICKED = "task_tab0_clicked";
    public static final String KEY_TASK_TAB1_CLICKED = "task_tab1_clicked";
    public static final String KEY_TASK_TAB2_CLICKED = "task_tab2_clicked";
    public static final String KEY_TASK_TABS_ALL_CLICKED = "task_tabs_all_clicked";

    private static final String KEY_NIGHT_MODE = "isNightMode";
    private static final String KEY_THEME = "theme";
    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_LINE_SPACE = "lineSpace";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_FOLLOW_SYSTEM_BRIGHTNESS = "checkFollowSystem";
    private static final String KEY_FLIP_PAGE_MODEL = "flipPageModel";
    private static final String KEY_KEEP_SCREEN_ON_TIME = "keepScreenOnTime";
    private static final String KEY_SHOW_STATUS_BAR = "isShowStatusBar";
    private static final String KEY_VOLUME_KEY_FLIP = "isVolumeKeyFlip";
    private static final String KEY_LEFT_FLIP_PAGE_MODE = "isLeftFlipPageMode";
    private static final String KEY_SPEAK_SPEED = "speakSpeed";
    private static final String KEY_FONT_NAME = "fontName";
    private static final String KEY_FONT_PATH = "fontPath";
    private static final String KEY_READER_BACKGROUND = "readerBackground";
    private static final String KEY_BLANK_AD_SCREEN_TYPE = "blankAdScreenType";
    private static final String KEY_IGNORE_DAYS = "ignoreDays";
    private static final String KEY_NAVIGATION_BAR_COLOR = "navigationBarColor";
    private static final String KEY_BOOK_SETTINGS = "bookSettings";
    /**
     * A prefix only: the book id is appended, and getUserKey then adds the user suffix.
     */
    private static final String KEY_AUTO_BUY_NEXT = "autoBuyNext_";

    /**
     * Sentinel value shared by the reader background and the font name, meaning go back to the
     * built-in choice.
     */
    private static final String DEFAULT = "default";
    // 同一个键下已存布尔值时（书籍 id：书架的更新标记与目录的排序），同名的字符串存在 key + STRING_SUFFIX 下
    private static final String STRING_SUFFIX = "#string";
    // 未保存过的阅读设置项取 BookSettingInfo 的默认值
    private static final BookSettingInfo DEFAULT_SETTINGS = new BookSettingInfo();

    /**
     * One Gson instance serves every parse and serialise, which is fine because Gson is
     * thread-safe.
     */
    private static final Gson sGson = new Gson();
    /**
     * Cached reading settings. It stays null until loadBookSettings or saveBookSettings runs, is
     * reset to null by setBookSettingsCached(false), and is only assigned inside synchronized
     * methods.
     */
    private static BookSettingInfo sBookSettings;

    /**
     * globalContext is preferred and instance is the fallback. If neither is set yet,
     * getSharedPreferences fails on the null context.
     */
    private static Context getContext() {
        return ApplicationData.globalContext != null ? ApplicationData.globalContext : ApplicationData.instance;
    }

    public static SharedPreferences getSharedPreferences() {
        Context context = getContext();
        // Package name plus "_preferences" in private mode is the file Android uses for default
        // preferences, so preference screens and this class see the same values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // ---------------- 按用户区分的键 ----------------

    /**
     * 键后加上当前用户名，未登记用户时原样返回
     */
    public static String getUserKey(String key) {
        String userName = getCurrentUserName();
        // With user "u1", the key "autoBuyNext_42" becomes "autoBuyNext_42_u1". With no user, the
        // bare key is used, so values saved while logged out stay separate from any user's values.
        return TextUtils.isEmpty(userName) ? key : key + "_" + userName;
    }

    private static String getCurrentUserName() {
        ApplicationData app = ApplicationData.instance;
        if (app == null) {
            return "";
        }
        UserManager manager = app.getDataManager();
        if (manager == null) {
            return "";
        }
        UserInfo user = manager.getUserInfo();
        // A missing application, data manager, user or username all give "", which keeps keys
        // unsuffixed.
        return user == null || user.getUsername() == null ? "" : user.getUsername();
    }

    // ---------------- 通用读取 ----------------

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getSharedPreferences();
        try {
            // On a type mismatch, a stored number counts as true when it is non-zero, so 2 gives
            // true. A string counts as true only when it is "true" in any case or "1", so "yes"
            // gives false. Any other type returns defValue.
            return sp.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            Object value = sp.getAll().get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            if (value instanceof String) {
                return "true".equalsIgnoreCase((String) value) || "1".equals(value);
            }
            return defValue;
        }
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = getSharedPreferences();
        try {
            // On a type mismatch, a long or float is narrowed with intValue, a boolean becomes 1
            // or 0, and a string is parsed after trimming, so " 18 " gives 18. Text that cannot be
            // parsed returns defValue.
            return sp.getInt(key, defValue);
        } catch (ClassCastException e) {
            Object value = sp.getAll().get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? 1 : 0;
            }
            if (value instanceof String) {
                try {
                    return Integer.parseInt(((String) value).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            return defValue;
        }
    }

    public static Long getLong(String key, long defValue) {
        SharedPreferences sp = getSharedPreferences();
        try {
            // The result is boxed, and on a type mismatch the conversion mirrors getInt: numbers
            // through longValue, strings parsed after trimming, anything else defValue.
            return sp.getLong(key, defValue);
        } catch (ClassCastException e) {
            Object value = sp.getAll().get(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value instanceof String) {
                try {
                    return Long.parseLong(((String) value).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            return defValue;
        }
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = getSharedPreferences();
        try {
            // When a boolean sits under the key, the string is read from key + "#string". Any
            // other stored type is turned into text, so an int 5 gives "5".
            return sp.getString(key, defValue);
        } catch (ClassCastException e) {
            Object value = sp.getAll().get(key);
            if (value instanceof Boolean) {
                return sp.getString(key + STRING_SUFFIX, defValue);
            }
            return value == null ? defValue : String.valueOf(value);
        }
    }

    /**
     * 未保存或保存的是空串时返回默认值
     */
    public static String getStringOrDefault(String key, String defValue) {
        // A missing key and a saved empty string are treated alike.
        String value = getString(key, null);
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    // ---------------- 通用写入 ----------------

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = getSharedPreferences();
        // If the key holds a string, it is copied to key + "#string" in the same edit before the
        // boolean overwrites it, so getString can still find it afterwards.
        Object old = sp.getAll().get(key);
        SharedPreferences.Editor editor = sp.edit();
        if (old instanceof String) {
            editor.putString(key + STRING_SUFFIX, (String) old);
        }
        editor.putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = getSharedPreferences();
        // While a boolean occupies the key, every string write goes to key + "#string" and the
        // boolean is left in place. Otherwise the plain key is written, replacing any int or long
        // stored there.
        sp.edit().putString(sp.getAll().get(key) instanceof Boolean ? key + STRING_SUFFIX : key, value).apply();
    }

    /**
     * 按值的类型写入；null 删除该键
     */
    @SuppressWarnings("unchecked")
    public static void putValue(String key, Object value) {
        // Short and Byte are widened to int. Double and other types fall through to
        // String.valueOf, so 1.5 is stored as "1.5". A Set is assumed to hold strings. Unlike
        // putBoolean, no "#string" copy is made.
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }

    /**
     * 同步写盘，保证之前 apply 的修改已落盘
     */
    public static void commit() {
        // An empty edit is committed, which blocks the calling thread until earlier apply writes
        // are on disk. The boolean result is ignored.
        getSharedPreferences().edit().commit();
    }

    // ---------------- 夜间模式、主题 ----------------

    public static boolean isNightMode() {
        // Reads the key directly, not the cache, so it reflects saveNightMode even when
        // sBookSettings is null.
        return getBoolean(KEY_NIGHT_MODE, DEFAULT_SETTINGS.isNightMode());
    }

    /**
     * Like the other synchronized setters, this writes only its own key, not the "bookSettings"
     * json. loadBookSettings still picks the value up because individual keys override the json.
     */
    public static synchronized void saveNightMode(boolean nightMode) {
        putBoolean(KEY_NIGHT_MODE, nightMode);
        if (sBookSettings != null) {
            sBookSettings.setNightMode(nightMode);
        }
    }

    public static synchronized void saveTheme(int theme) {
        putInt(KEY_THEME, theme);
        if (sBookSettings != null) {
            sBookSettings.setTheme(theme);
        }
    }

    /**
     * 阅读背景；"default" 即恢复默认主题
     */
    public static void setReaderBackground(String background) {
        putString(KEY_READER_BACKGROUND, background);
        // The theme is reset through saveTheme, so the cached settings also get the default theme.
        if (DEFAULT.equals(background)) {
            saveTheme(DEFAULT_SETTINGS.getTheme());
        }
    }

    public static int getNavigationBarColor() {
        // -1 means no color has been saved.
        return getInt(KEY_NAVIGATION_BAR_COLOR, -1);
    }

    public static void saveNavigationBarColor(int color) {
        putInt(KEY_NAVIGATION_BAR_COLOR, color);
    }

    // ---------------- 阅读设置 ----------------

    public static boolean isShowStatusBar() {
        return getBoolean(KEY_SHOW_STATUS_BAR, DEFAULT_SETTINGS.isStatebar());
    }

    public static synchronized void setShowStatusBar(boolean show) {
        putBoolean(KEY_SHOW_STATUS_BAR, show);
        if (sBookSettings != null) {
            sBookSettings.setStatebar(show);
        }
    }

    public static boolean isVolumeKeyFlip() {
        return getBoolean(KEY_VOLUME_KEY_FLIP, DEFAULT_SETTINGS.isFilpVolume());
    }

    public static synchronized void setVolumeKeyFlip(boolean flip) {
        putBoolean(KEY_VOLUME_KEY_FLIP, flip);
        if (sBookSettings != null) {
            sBookSettings.setFilpVolume(flip);
        }
    }

    public static boolean isLeftFlipPageMode() {
        return getBoolean(KEY_LEFT_FLIP_PAGE_MODE, DEFAULT_SETTINGS.isLeftFlipPageMode());
    }

    public static synchronized void setLeftFlipPageMode(boolean leftFlip) {
        putBoolean(KEY_LEFT_FLIP_PAGE_MODE, leftFlip);
        if (sBookSettings != null) {
            sBookSettings.setLeftFlipPageMode(leftFlip);
        }
    }

    /**
     * 屏幕常亮时长（分钟）
     */
    public static int getKeepScreenOnTime() {
        return getInt(KEY_KEEP_SCREEN_ON_TIME, DEFAULT_SETTINGS.getKeepScreenOnTime());
    }

    public static synchronized void setKeepScreenOnTime(int minutes) {
        putInt(KEY_KEEP_SCREEN_ON_TIME, minutes);
        if (sBookSettings != null) {
            sBookSettings.setKeepScreenOnTime(minutes);
        }
    }

    public static synchronized void saveFontSize(int fontSize) {
        putInt(KEY_FONT_SIZE, fontSize);
        if (sBookSettings != null) {
            sBookSettings.setFontSize(fontSize);
        }
    }

    public static synchronized void saveLineSpace(int lineSpace) {
        putInt(KEY_LINE_SPACE, lineSpace);
        if (sBookSettings != null) {
            sBookSettings.setLineSpace(lineSpace);
        }
    }

    public static void setLineSpacing(String lineSpace) {
        try {
            // A null argument or a non-numeric value is caught, logged, and leaves the stored line
            // space unchanged.
            saveLineSpace(Integer.parseInt(lineSpace.trim()));
        } catch (Exception e) {
            Logger.error(TAG, "Invalid line space: " + lineSpace);
        }
    }

    /**
     * 手动亮度；-1 表示跟随系统
     */
    public static synchronized void saveBrightness(int brightness) {
        putInt(KEY_BRIGHTNESS, brightness);
        if (sBookSettings != null) {
            sBookSettings.setBrightness(brightness);
        }
    }

    public static synchronized void setFollowSystemBrightness(boolean follow) {
        putBoolean(KEY_FOLLOW_SYSTEM_BRIGHTNESS, follow);
        if (sBookSettings != null) {
            sBookSettings.setCheckFollowSystem(follow);
        }
    }

    public static synchronized void setFlipPageModel(int model) {
        putInt(KEY_FLIP_PAGE_MODEL, model);
        if (sBookSettings != null) {
            sBookSettings.setFlipPageModel(model);
        }
    }

    public static synchronized void saveSpeakSpeed(int speed) {
        putInt(KEY_SPEAK_SPEED, speed);
        if (sBookSettings != null) {
            sBookSettings.setSpeakeSpeed(speed);
        }
    }

    public static void setBlankAdScreenType(int type) {
        putInt(KEY_BLANK_AD_SCREEN_TYPE, type);
    }

    public static void setIgnoreDays(int days) {
        putInt(KEY_IGNORE_DAYS, days);
    }

    /**
     * false 丢弃已保存的阅读设置（夜间模式是全局设置，保留），之后读到的是默认设置；
     * true 把当前的阅读设置保存下来
     */
    public static synchronized void setBookSettingsCached(boolean cached) {
        // Saving only happens when settings are already loaded; otherwise the call does nothing.
        if (cached) {
            if (sBookSettings != null) {
                saveBookSettings(sBookSettings);
            }
            return;
        }
        // The cache is dropped and the json plus every per-setting key except night mode are
        // removed, so the next getSettings rebuilds defaults with only night mode overlaid. The
        // font and background keys are not in this list and survive.
        sBookSettings = null;
        getSharedPreferences().edit()
                .remove(KEY_BOOK_SETTINGS)
                .remove(KEY_THEME)
                .remove(KEY_FONT_SIZE)
                .remove(KEY_LINE_SPACE)
                .remove(KEY_BRIGHTNESS)
                .remove(KEY_FOLLOW_SYSTEM_BRIGHTNESS)
                .remove(KEY_FLIP_PAGE_MODEL)
                .remove(KEY_KEEP_SCREEN_ON_TIME)
                .remove(KEY_SHOW_STATUS_BAR)
                .remove(KEY_VOLUME_KEY_FLIP)
                .remove(KEY_LEFT_FLIP_PAGE_MODE)
                .remove(KEY_SPEAK_SPEED)
                .apply();
    }

    /**
     * 读取阅读设置：整份 json 打底（没有则为默认设置），再用单独保存过的各项覆盖
     */
    public static synchronized BookSettingInfo loadBookSettings() {
        SharedPreferences sp = getSharedPreferences();
        BookSettingInfo settings = null;
        // A null default means a missing key skips parsing. Malformed json is logged, and the code
        // falls back to a fresh BookSettingInfo.
        String json = getString(KEY_BOOK_SETTINGS, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                settings = sGson.fromJson(json, BookSettingInfo.class);
            } catch (Exception e) {
                Logger.error(TAG, "Parse book settings error: " + e.getMessage());
            }
        }
        if (settings == null) {
            settings = new BookSettingInfo();
        }
        // Each overlay runs only when its key exists, so missing keys keep the json or default
        // value. If the json says fontSize 18 and the fontSize key says 20, the result is 20.
        if (sp.contains(KEY_NIGHT_MODE)) {
            settings.setNightMode(isNightMode());
        }
        if (sp.contains(KEY_THEME)) {
            settings.setTheme(getInt(KEY_THEME, settings.getTheme()));
        }
        if (sp.contains(KEY_FONT_SIZE)) {
            settings.setFontSize(getInt(KEY_FONT_SIZE, settings.getFontSize()));
        }
        if (sp.contains(KEY_LINE_SPACE)) {
            settings.setLineSpace(getInt(KEY_LINE_SPACE, settings.getLineSpace()));
        }
        if (sp.contains(KEY_BRIGHTNESS)) {
            settings.setBrightness(getInt(KEY_BRIGHTNESS, settings.getBrightness()));
        }
        if (sp.contains(KEY_FOLLOW_SYSTEM_BRIGHTNESS)) {
            settings.setCheckFollowSystem(getBoolean(KEY_FOLLOW_SYSTEM_BRIGHTNESS, settings.isCheckFollowSystem()));
        }
        if (sp.contains(KEY_FLIP_PAGE_MODEL)) {
            settings.setFlipPageModel(getInt(KEY_FLIP_PAGE_MODEL, settings.getFlipPageModel()));
        }
        if (sp.contains(KEY_KEEP_SCREEN_ON_TIME)) {
            settings.setKeepScreenOnTime(getKeepScreenOnTime());
        }
        if (sp.contains(KEY_SHOW_STATUS_BAR)) {
            settings.setStatebar(isShowStatusBar());
        }
        if (sp.contains(KEY_VOLUME_KEY_FLIP)) {
            settings.setFilpVolume(isVolumeKeyFlip());
        }
        if (sp.contains(KEY_LEFT_FLIP_PAGE_MODE)) {
            settings.setLeftFlipPageMode(isLeftFlipPageMode());
        }
        if (sp.contains(KEY_SPEAK_SPEED)) {
            settings.setSpeakeSpeed(getInt(KEY_SPEAK_SPEED, settings.getSpeakeSpeed()));
        }
        // A new object replaces the cache, so references returned earlier stop receiving setter
        // updates.
        sBookSettings = settings;
        return settings;
    }

    public static synchronized void saveBookSettings(BookSettingInfo settings) {
        if (settings == null) {
            return;
        }
        // The caller's object itself becomes the cache, so later changes the caller makes to it
        // show up in getSettings. All keys are then written in one edit without the "#string"
        // handling.
        sBookSettings = settings;
        getSharedPreferences().edit()
                .putString(KEY_BOOK_SETTINGS, sGson.toJson(settings))
                .putBoolean(KEY_NIGHT_MODE, settings.isNightMode())
                .putInt(KEY_THEME, settings.getTheme())
                .putInt(KEY_FONT_SIZE, settings.getFontSize())
                .putInt(KEY_LINE_SPACE, settings.getLineSpace())
                .putInt(KEY_BRIGHTNESS, settings.getBrightness())
                .putBoolean(KEY_FOLLOW_SYSTEM_BRIGHTNESS, settings.isCheckFollowSystem())
                .putInt(KEY_FLIP_PAGE_MODEL, settings.getFlipPageModel())
                .putInt(KEY_KEEP_SCREEN_ON_TIME, settings.getKeepScreenOnTime())
                .putBoolean(KEY_SHOW_STATUS_BAR, settings.isStatebar())
                .putBoolean(KEY_VOLUME_KEY_FLIP, settings.isFilpVolume())
                .putBoolean(KEY_LEFT_FLIP_PAGE_MODE, settings.isLeftFlipPageMode())
                .putInt(KEY_SPEAK_SPEED, settings.getSpeakeSpeed())
                .apply();
    }

    /**
     * 当前的阅读设置（已读取过则不再读盘）
     */
    public static synchronized BookSettingInfo getSettings() {
        // Reads from disk only on first use or after the cache was cleared.
        return sBookSettings != null ? sBookSettings : loadBookSettings();
    }

    // ---------------- 字体 ----------------

    /**
     * 选用字体的键（"default" 为系统字体）
     */
    public static void setFontName(String fontKey) {
        putString(KEY_FONT_NAME, fontKey);
    }

    public static void setFontPath(String path) {
        putString(KEY_FONT_PATH, path);
    }

    public static void setFontFamily(String family) {
        putString(KEY_FONT_NAME, family);
        if (DEFAULT.equals(family)) {
            // Unlike setFontName, choosing "default" here also drops the font path, so
            // FontSettings.getFontName falls back to the style key.
            remove(KEY_FONT_PATH);
        }
    }

    public static String getFontIndex() {
        // A missing or empty value gives "default".
        return getStringOrDefault(KEY_FONT_NAME, DEFAULT);
    }

    public static FontSettings getFontSettings() {
        return new FontSettings(getFontIndex(), getString(KEY_FONT_PATH, ""));
    }

    // ---------------- 订阅 ----------------

    /**
     * 本书是否自动购买下一章，按用户保存，默认不自动购买
     */
    public static boolean isAutoBuyNext(String bookId) {
        // The key is per book and per user. Reading through getBoolean lets an int or string
        // stored there still be read.
        return getBoolean(getUserKey(KEY_AUTO_BUY_NEXT + bookId), false);
    }

    public static void setAutoBuyNext(String bookId, boolean autoBuy) {
        // Writing through putBoolean moves any string already under this key to its "#string"
        // companion.
        putBoolean(getUserKey(KEY_AUTO_BUY_NEXT + bookId), autoBuy);
    }

    /**
     * 购买章节后要缓存的后续章节数（阅读设置中的缓存章数）
     */
    public static int getCacheNum(String bookId) {
        // The count comes from the current reading settings, loaded from disk on first use.
        return getSettings().getCachingChapterNum();
    }

    /**
     * 当前字体：fontStyle 为字体键，fontName 为显示名（字体表中该文件的字体名，没有时取字体文件名）
     */
    public static class FontSettings {
        private final String mFontStyle;
        private final String mFontPath;

        FontSettings(String fontStyle, String fontPath) {
            mFontStyle = fontStyle;
            mFontPath = fontPath;
        }

        public String getFontStyle() {
            return mFontStyle;
        }

        public String getFontName() {
            // Without a font path, the display name is the style key itself.
            if (TextUtils.isEmpty(mFontPath)) {
                return mFontStyle;
            }
            // Every call queries the whole font table on the calling thread, and the first row
            // with the same path and a non-empty name wins.
            for (SettingFontModel font : new SettingFontDao().queryAll()) {
                if (mFontPath.equals(font.getPath()) && !TextUtils.isEmpty(font.getName())) {
                    return font.getName();
                }
            }
            // The file name without its last extension is used, so "/fonts/Kai.ttf" gives "Kai". A
            // name like ".ttf", whose dot is at index 0, is kept whole.
            String name = new File(mFontPath).getName();
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
