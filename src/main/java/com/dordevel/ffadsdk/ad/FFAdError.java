/*
 * Carries an error code with optional detail, message, count and sub code, plus a handled flag
 * that AdLoader.finishLoad reads to decide whether to report a failure result.
 */
package com.dordevel.ffadsdk.ad;

public class FFAdError {
    public static final int FLAG_NORMAL = 0;
    /**
     * Set by AdPresenter.finish for a non-failed finish; finishLoad then skips the failure result
     * report.
     */
    public static final int FLAG_FALLBACK = 1;
    private int code;
    private String detail;
    private String message = "";
    private int count;
    private int subCode;
    private int handled;


    /**
     * handled keeps its default 0, which equals FLAG_NORMAL, and message stays empty.
     */
    public FFAdError(int code) {
        this.code = code;
    }

    public FFAdError(int code, String detail) {
        this.code = code;
        this.detail = detail;
        this.handled = FLAG_NORMAL;
    }

    public FFAdError(int code, String detail, int subCode) {
        this.code = code;
        this.subCode = subCode;
        this.detail = detail;
        this.handled = FLAG_NORMAL;
    }

    /**
     * The only constructor that sets message; a null argument replaces the empty default.
     */
    public FFAdError(int code, String message, int count,String detail) {
        this.code = code;
        this.count = count;
        this.message = message;
        this.detail = detail;
        this.handled = FLAG_NORMAL;
    }

    public int getCode() {
        return code;
    }
    public int getCount() {
        return count;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }

    public int getHandled() {
        return handled;
    }

    public void setHandled(int handled) {
        this.handled = handled;
    }

}
