/*
 * Reads text aloud through Android's TextToSpeech. speak splits the text into sentence chunks and
 * queues them all under one session number; each utterance id carries the session and chunk index,
 * and engine callbacks are posted to the main thread and ignored unless their session is still
 * current. pause, stop and failures bump the session to drop late callbacks, and resume restarts
 * the chunk that was playing. Text given before initialization waits in mPendingText, and speed
 * and voice set early are applied in onInit.
 */
package com.tallatix.android.component.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;

import com.tallatix.android.component.log.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 朗读引擎，由系统 TTS（TextToSpeech）合成中文语音。
 * <p>
 * 一次 speak 的内容按句切成若干段依次朗读，每段开始（及引擎报告的读到位置）回调 onSpeakProgress，
 * 其中 start 为在整段内容中的位置；最后一段读完回调 onCompleted。引擎初始化完成前 speak 的内容在初始化后朗读。
 * 回调都在主线程。
 */
public class TtsEngine {

    private static final String TAG = "TtsEngine";

    /**
     * 语速 50 为正常速度
     */
    private static final float NORMAL_SPEED = 50f;
    private static final String SENTENCE_ENDS = "。！？!?；;…\n";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TtsProvider mProvider;
    private TextToSpeech mTts;
    private TtsListenerAdapter mListener = new TtsListenerAdapter();

    private boolean mInitialized;
    private boolean mReleased;
    private boolean mReady;
    private boolean mPlaying;
    private boolean mPaused;
    private float mRate = 1f;
    private String mSpeaker;
    private String mPendingText;

    /**
     * 每次开始、停止朗读都换一个会话号，旧会话的回调不再处理
     */
    private int mSession;
    private String mText;
    private List<int[]> mChunks = Collections.emptyList();
    private int mChunkIndex;

    TtsEngine(Context context, TtsProvider provider) {
        mProvider = provider;
        // The init callback is posted to the main thread, so onInit runs on the same thread as the
        // progress handling.
        mTts = new TextToSpeech(context.getApplicationContext(), status -> mMainHandler.post(() -> onInit(status)));
    }

    public void setListener(TtsListenerAdapter listener) {
        // A null listener becomes an empty adapter, so callbacks never need a null check.
        mListener = listener != null ? listener : new TtsListenerAdapter();
    }

    /**
     * @param speed 50 为正常语速，100 为两倍
     */
    public void setSpeed(int speed) {
        // The rate is speed divided by 50, clamped to 0.1 to 4, e.g. 75 gives 1.5, 0 gives 0.1 and
        // 300 gives 4.
        mRate = Math.max(0.1f, Math.min(4f, speed / NORMAL_SPEED));
        // Before init the rate is only stored; onInit applies it.
        if (mInitialized) {
            mTts.setSpeechRate(mRate);
        }
    }

    /**
     * 音色：按序号（从 1 起）选用引擎的中文语音之一，没有可选语音时用默认语音
     */
    public void setSpeaker(String speaker) {
        mSpeaker = speaker;
        if (mInitialized) {
            applySpeaker();
        }
    }

    public void setReady(boolean ready) {
        mReady = ready;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    /**
     * 是否处于朗读中（setReady(true) 之后、setReady(false) 之前），段与段、页与页之间也算
     */
    public boolean isSpeaking() {
        // mReady is set by callers through setReady, not derived from the engine's own state.
        return mReady && !mReleased;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void speak(String content) {
        if (mReleased || TextUtils.isEmpty(content)) {
            return;
        }
        mPaused = false;
        if (!mInitialized) {
            // Only the latest text is kept; a second call before init replaces the first.
            mPendingText = content;
            return;
        }
        startSession(content, 0);
    }

    /**
     * 暂停：停止当前的段，resume 时从这一段重新读
     */
    public void pause() {
        if (mReleased || mPaused || mText == null) {
            return;
        }
        mPaused = true;
        // Bumping the session makes the stopped chunk's late onDone or onError drop, while
        // mChunkIndex stays on that chunk for resume.
        mSession++;
        mTts.stop();
        mPlaying = false;
    }

    public void resume() {
        if (mReleased || !mPaused) {
            return;
        }
        mPaused = false;
        if (mText != null && mChunkIndex < mChunks.size()) {
            // Passing the chunk's start offset makes startSession pick that same chunk again,
            // since split gives the same chunks for the same text.
            startSession(mText, mChunks.get(mChunkIndex)[0]);
        }
    }

    public void stop() {
        mSession++;
        mPendingText = null;
        mText = null;
        mChunks = Collections.emptyList();
        mChunkIndex = 0;
        mPaused = false;
        mPlaying = false;
        // Before init nothing has been queued, so the engine is not stopped.
        if (mTts != null && mInitialized) {
            mTts.stop();
        }
    }

    public void release() {
        if (mReleased) {
            return;
        }
        stop();
        // mReleased also makes a still pending onInit return at once.
        mReleased = true;
        mReady = false;
        mTts.shutdown();
    }

    private void onInit(int status) {
        if (mReleased) {
            return;
        }
        if (status != TextToSpeech.SUCCESS) {
            Logger.error(TAG, "Tts init failed, status: " + status + ", provider: " + mProvider);
            // A failed init reports an error completion with a null id; mInitialized stays false,
            // so later speak calls only store text.
            mListener.onCompleted(null, true);
            return;
        }
        int language = mTts.setLanguage(Locale.SIMPLIFIED_CHINESE);
        if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
            Logger.error(TAG, "Tts has no chinese voice data: " + language);
            TtsUtils.setVoiceDataMissing(true);
            mListener.onCompleted(null, true);
            return;
        }
        TtsUtils.setVoiceDataMissing(false);
        mInitialized = true;
        mTts.setOnUtteranceProgressListener(new ProgressListener());
        mTts.setSpeechRate(mRate);
        if (mSpeaker != null) {
            applySpeaker();
        }
        mListener.onInitSuccess(mTts.getDefaultEngine());
        if (mPendingText != null) {
            String text = mPendingText;
            mPendingText = null;
            startSession(text, 0);
        }
    }

    private void applySpeaker() {
        try {
            Set<Voice> voices = mTts.getVoices();
            if (voices == null) {
                return;
            }
            List<Voice> chinese = new ArrayList<>();
            for (Voice voice : voices) {
                if (voice != null && voice.getLocale() != null && "zh".equals(voice.getLocale().getLanguage())
                        && !voice.isNetworkConnectionRequired()) {
                    chinese.add(voice);
                }
            }
            if (chinese.isEmpty()) {
                return;
            }
            // Sorting by name gives a stable order, so a speaker number maps to the same voice
            // each time.
            Collections.sort(chinese, (a, b) -> a.getName().compareTo(b.getName()));
            int index;
            try {
                index = Math.max(0, Integer.parseInt(mSpeaker.trim()) - 1);
            } catch (NumberFormatException e) {
                index = 0;
            }
            // Speaker numbers start at 1 and wrap around, e.g. with 3 voices "5" gives index 4 and
            // picks the second voice; text that is not a number picks the first.
            mTts.setVoice(chinese.get(index % chinese.size()));
        } catch (RuntimeException e) {
            Logger.error(TAG, "Set tts voice failed: " + e.getMessage());
        }
    }

    /**
     * 从 offset 所在的段开始朗读 text
     */
    private void startSession(String text, int offset) {
        // The session is bumped before any chunk is queued, so callbacks from the previous text
        // already count as old.
        int session = ++mSession;
        mText = text;
        mChunks = split(text);
        int first = 0;
        // Chunks that end at or before offset are skipped, e.g. with chunks [0,3] and [3,5] an
        // offset of 3 starts at the second.
        while (first < mChunks.size() && mChunks.get(first)[1] <= offset) {
            first++;
        }
        mChunkIndex = first;
        if (first >= mChunks.size()) {
            // 没有可读的文字
            mPlaying = false;
            // The empty case is posted, so onCompleted arrives after the caller returns, and only
            // if no newer session has started.
            mMainHandler.post(() -> {
                if (session == mSession) {
                    mListener.onCompleted(utteranceId(session, mChunks.size() - 1), false);
                }
            });
            return;
        }
        mPlaying = true;
        for (int i = first; i < mChunks.size(); i++) {
            int[] chunk = mChunks.get(i);
            int result = mTts.speak(text.substring(chunk[0], chunk[1]),
                    i == first ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, new Bundle(), utteranceId(session, i));
            if (result != TextToSpeech.SUCCESS) {
                // On a rejected chunk the session is bumped and the engine stopped, so chunks
                // already queued are not reported and the listener gets one error completion.
                mSession++;
                mTts.stop();
                mPlaying = false;
                mListener.onCompleted(utteranceId(session, i), true);
                return;
            }
        }
    }

    /**
     * 按句切分，句末标点留在句内；只含空白的句子跳过
     */
    static List<int[]> split(String text) {
        List<int[]> chunks = new ArrayList<>();
        int max = TextToSpeech.getMaxSpeechInputLength();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            boolean end = SENTENCE_ENDS.indexOf(text.charAt(i)) >= 0;
            // A chunk ends after a sentence mark, or when it reaches the engine's input length
            // limit without one.
            if (end || i + 1 - start >= max) {
                // For "你好。再见" this gives [0,3] and [3,5], with the end index exclusive.
                addChunk(text, start, i + 1, chunks);
                start = i + 1;
            }
        }
        addChunk(text, start, text.length(), chunks);
        return chunks;
    }

    private static void addChunk(String text, int start, int end, List<int[]> chunks) {
        // Whitespace-only pieces are dropped, e.g. the "\n" right after "。" adds no chunk.
        if (start < end && !TextUtils.isEmpty(text.substring(start, end).trim())) {
            chunks.add(new int[]{start, end});
        }
    }

    private static String utteranceId(int session, int index) {
        return "tts_" + session + "_" + index;
    }

    /**
     * 属于当前会话时返回段序号，否则 -1
     */
    private int currentIndex(String utteranceId) {
        if (utteranceId == null || !utteranceId.startsWith("tts_")) {
            return -1;
        }
        String[] parts = utteranceId.split("_");
        try {
            // Ids not shaped as "tts_", session, index, or belonging to an older session, yield
            // -1.
            if (parts.length == 3 && Integer.parseInt(parts[1]) == mSession) {
                return Integer.parseInt(parts[2]);
            }
        } catch (NumberFormatException ignored) {
        }
        return -1;
    }

    private class ProgressListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
            mMainHandler.post(() -> {
                int index = currentIndex(utteranceId);
                if (index < 0 || index >= mChunks.size()) {
                    return;
                }
                // Tracking the index here is what lets pause and resume restart the chunk actually
                // being read.
                mChunkIndex = index;
                mPlaying = true;
                mListener.onSpeakProgress(utteranceId, index, mChunks.size(), mChunks.get(index)[0]);
            });
        }

        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {
            mMainHandler.post(() -> {
                int index = currentIndex(utteranceId);
                if (index < 0 || index >= mChunks.size()) {
                    return;
                }
                // The engine's range is relative to the chunk, so the chunk start is added, e.g.
                // start 1 inside chunk [3,5] reports 4.
                mListener.onSpeakProgress(utteranceId, index, mChunks.size(), mChunks.get(index)[0] + start);
            });
        }

        @Override
        public void onDone(String utteranceId) {
            mMainHandler.post(() -> {
                int index = currentIndex(utteranceId);
                // Only the last chunk's completion ends the reading; onDone of earlier chunks is
                // ignored.
                if (index < 0 || index != mChunks.size() - 1) {
                    return;
                }
                mPlaying = false;
                mListener.onCompleted(utteranceId, false);
            });
        }

        @Override
        public void onError(String utteranceId) {
            // The one-argument form reports the generic error code through the two-argument
            // handler.
            onError(utteranceId, TextToSpeech.ERROR);
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            mMainHandler.post(() -> {
                if (currentIndex(utteranceId) < 0) {
                    return;
                }
                Logger.error(TAG, "Tts speak error: " + errorCode);
                // Any error in the current session ends the whole reading, and the bumped session
                // makes the remaining chunks' callbacks drop.
                mSession++;
                mTts.stop();
                mPlaying = false;
                mListener.onCompleted(utteranceId, true);
            });
        }
    }
}
