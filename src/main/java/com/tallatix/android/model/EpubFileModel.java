/*
 * Wraps a local book file path as an image-loading model. equals and hashCode both use only the
 * path, so two instances with the same path act as one key in hash-based caches and collections.
 */
package com.tallatix.android.model;

import android.text.TextUtils;

/**
 * Glide 加载本地书籍封面用的模型，同一文件路径视为同一模型
 */
public class EpubFileModel {

    private final String filePath;

    public EpubFileModel(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EpubFileModel)) {
            return false;
        }
        // TextUtils.equals treats two null paths as equal. This matches hashCode, which returns 0
        // for a null path.
        return TextUtils.equals(filePath, ((EpubFileModel) o).filePath);
    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "EpubFileModel{" + filePath + "}";
    }
}
