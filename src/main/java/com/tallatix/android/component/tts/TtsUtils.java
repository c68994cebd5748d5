/*
 * Decides whether spoken reading can be offered. It needs at least one installed text-to-speech
 * service and no pending voice-data-missing mark in preferences. setVoiceDataMissing writes that
 * mark, and isPluginReady clears it after reporting it once.
 */
package com.tallatix.android.component.tts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;

import java.util.List;

/**
 * 听书插件（系统的语音引擎及中文语音数据）是否可用
 */
public class TtsUtils {

    /**
     * 上次初始化引擎时缺少中文语音数据
     */
    private static final String KEY_VOICE_DATA_MISSING = "tts_voice_data_missing";

    private TtsUtils() {
    }

    /**
     * 没有语音引擎时不可用。上次朗读发现缺少语音数据时也算不可用，
     * 这个记录只用一次（引导安装后下次重新尝试引擎）
     */
    public static boolean isPluginReady() {
        Context context = ApplicationData.instance;
        if (context == null) {
            return false;
        }
        // Asks the package manager for services that answer the system TTS service intent; a null
        // or empty result means no engine is installed, and the stored mark is then left
        // untouched.
        List<ResolveInfo> engines = context.getPackageManager()
                .queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0);
        if (engines == null || engines.isEmpty()) {
            return false;
        }
        if (PreferenceUtils.getBoolean(KEY_VOICE_DATA_MISSING, false)) {
            // Clearing the mark before returning false lets the next call return true again, so
            // each recorded miss fails only one check.
            PreferenceUtils.putBoolean(KEY_VOICE_DATA_MISSING, false);
            return false;
        }
        return true;
    }

    static void setVoiceDataMissing(boolean missing) {
        PreferenceUtils.putBoolean(KEY_VOICE_DATA_MISSING, missing);
    }
}
