/*
 * Holds up to four optional text pieces and joins the non-empty ones into one subtitle, separated
 * by " · ". The setters fill the pieces, and buildSubtitle reads them when it is called, so the
 * setters must run first.
 */
package com.tallatix.android.ui.view.booklist.widget;

import android.text.TextUtils;

public class BookListSubtitle {

    private String baseText;
    private String firstInfo;
    private String lastInfo;
    private String secondInfo;

    public String getFirstInfo() {
        return firstInfo;
    }

    public void setFirstInfo(String firstInfo) {
        this.firstInfo = firstInfo;
    }

    public String getLastInfo() {
        return lastInfo;
    }

    public void setLastInfo(String lastInfo) {
        this.lastInfo = lastInfo;
    }

    public String getSecondInfo() {
        return secondInfo;
    }

    public void setSecondInfo(String secondInfo) {
        this.secondInfo = secondInfo;
    }

    public String getBaseText() {
        return baseText;
    }

    public void setBaseText(String baseText) {
        this.baseText = baseText;
    }

    /**
     * The argument is kept as the start only when baseText is empty. The info pieces are then
     * appended in the fixed order first, second, last, each with the separator, and empty ones are
     * skipped. For example, with baseText "A", firstInfo "B" and lastInfo "C", the result is "A ·
     * B · C".
     */
    public String buildSubtitle(String subtitle) {
        if (!TextUtils.isEmpty(baseText)){
            subtitle = baseText;
        }
        if (!TextUtils.isEmpty(firstInfo)){
            subtitle = subtitle+ " · " +firstInfo;
        }
        if (!TextUtils.isEmpty(secondInfo)){
            subtitle = subtitle + " · " +secondInfo;
        }
        if (!TextUtils.isEmpty(lastInfo)){
            subtitle = subtitle + " · " +lastInfo;
        }
        return subtitle;
    }
}
