/*
 * A ClickableSpan that opens its URL through BaseActivity.openBrowser. The view's own context is
 * used when it is a BaseActivity, otherwise the activity passed to the constructor. The link is
 * drawn in a fixed colour without an underline.
 */
package com.tallatix.android.ui.widget.span;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tallatix.android.ui.view.base.BaseActivity;

public class LinkSpan extends ClickableSpan {

    private String url;
    private BaseActivity activity;

    public LinkSpan(String url) {
        this.url = url;
    }

    public LinkSpan(String url, BaseActivity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View view) {
        Context context = view.getContext();
        // The hosting view's activity takes priority over the stored one.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.openBrowser(url);
        } else {
            // With neither activity available, the click does nothing.
            if (activity != null) {
                activity.openBrowser(url);
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // super applies the default link styling first; this call then removes the underline and
        // the next one replaces the colour.
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#007aff"));
    }
}
