package com.tallatix.android.component.tts;

/**
 * 朗读回调，按需覆盖；都在主线程回调
 */
public class TtsListenerAdapter {

    /**
     * 引擎可用
     *
     * @param engineName 引擎包名
     */
    public void onInitSuccess(String engineName) {
    }

    /**
     * 开始朗读一段
     *
     * @param currentTrack 当前段序号
     * @param queueSize    本次朗读的总段数
     * @param start        正在读的文字在本次朗读内容中的位置
     */
    public void onSpeakProgress(String utteranceId, int currentTrack, int queueSize, int start) {
    }

    /**
     * 本次内容读完，或出错（isError 为 true，引擎不可用时 utteranceId 为空）
     */
    public void onCompleted(String utteranceId, boolean isError) {
    }
}
