/*
 * Lazily builds one process-wide manager that creates TtsEngine objects on the application
 * context, releasing the engine it created before to make a new one, so this manager holds at most
 * one engine at a time.
 */
package com.tallatix.android.component.tts;

import com.tallatix.android.common.application.ApplicationData;

/**
 * 朗读引擎的创建；同一时间只保留一个引擎，新建时释放上一个
 */
public class TtsManager {

    private static volatile TtsManager sInstance;

    private TtsEngine mEngine;

    private TtsManager() {
    }

    public static TtsManager getInstance() {
        if (sInstance == null) {
            synchronized (TtsManager.class) {
                // Checked again under the lock so two threads that both saw null do not each build
                // an instance.
                if (sInstance == null) {
                    sInstance = new TtsManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized TtsEngine create(TtsProvider provider) {
        if (mEngine != null) {
            mEngine.release();
        }
        mEngine = new TtsEngine(ApplicationData.instance, provider);
        return mEngine;
    }
}
