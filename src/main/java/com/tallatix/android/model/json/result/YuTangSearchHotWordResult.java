/*
 * Holds a list of hot-word strings, null until set.
 */
package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 鱼塘搜索热词
 */
public class YuTangSearchHotWordResult {

    private List<String> hotWords;

    public List<String> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<String> hotWords) {
        this.hotWords = hotWords;
    }
}
