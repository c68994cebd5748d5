/*
 * Thin wrapper over PreferenceUtils for the default preference file, so values written by setValue
 * are the ones the typed getters read back. getPreferences instead opens a separately named
 * private preference file.
 */
package com.tallatix.android.common.util

import android.content.Context
import android.content.SharedPreferences
import com.tallatix.android.common.application.ApplicationData

/**
 * 默认配置的读写，与 PreferenceUtils 是同一个文件；另可取得指定名字的配置文件
 */
object SP {

    fun setValue(key: String, value: Any?) {
        PreferenceUtils.putValue(key, value)
    }

    @JvmOverloads
    fun getIntValue(key: String, defValue: Int = 0): Int {
        return PreferenceUtils.getInt(key, defValue)
    }

    @JvmOverloads
    fun getLongValue(key: String, defValue: Long = 0L): Long {
        return PreferenceUtils.getLong(key, defValue)
    }

    @JvmOverloads
    fun getBooleanValue(key: String, defValue: Boolean = false): Boolean {
        return PreferenceUtils.getBoolean(key, defValue)
    }

    fun getStringValue(key: String): String {
        // A null stored value comes back as an empty string, so callers get a non-null String.
        return PreferenceUtils.getString(key, "") ?: ""
    }

    fun getPreferences(name: String): SharedPreferences {
        // Uses the global context when it is set and otherwise the application instance.
        val context: Context = ApplicationData.globalContext ?: ApplicationData.instance
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
