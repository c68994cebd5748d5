package com.tallatix.android.component.tts;

/**
 * 朗读引擎的提供方。语音由系统的 TTS 服务合成（见 TtsEngine），使用系统默认引擎
 */
public enum TtsProvider {
    IFLYTEK
}
