/*
 * Shared base for ad views inside the reader. initData only creates the observer through
 * initObserver(), which each subclass supplies along with setWordStyle. getTheme reads the theme
 * from the hosting BookActivity, and setBackground applies title and description colours before
 * setWordStyle finishes the style. Ads show only when the parent switch and the reader ad switch
 * are both on.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.ad.sdk.observer.TDAdvertAbstractObservable;
import com.tallatix.android.component.ad.sdk.utils.TDAdvertUtil;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 阅读器内广告SDK基类
 */
public abstract class TDAbstractReaderAdvertView extends TDNativeRenderAdvertView {

    /**
     * Observable shared with outside observers; the subclass creates it in initObserver().
     */
    protected TDAdvertAbstractObservable observable;

    public TDAbstractReaderAdvertView(@NonNull Context context) {
        super(context);
    }

    public TDAbstractReaderAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDAbstractReaderAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initData() {
        // The parent's initData is not called, so subclasses that need it call it themselves.
        initObserver();
    }

    /**
     * 当前阅读主题，夜间模式时为 6
     */
    protected int getTheme() {
        // The context must be a BookActivity, or this cast throws.
        BookActivity activity = (BookActivity) getContext();
        return activity.getReaderSettings().isNightMode() ? 6 : activity.getReaderSettings().getTheme();
    }

    /**
     * Themes 4 and 6 get their own text colours, all others the default pair; the mask shows only
     * on theme 6.
     */
    protected void setBackground(int theme) {
        int title, desc;
        switch (theme) {
            case 4:
                title = R.color.advert_brown_title;
                desc = R.color.advert_brown_dest;
                break;
            case 6:
                title = R.color.advert_night_banner_title;
                desc = R.color.advert_night_banner_desc;
                break;
            default:
                title = R.color.comm_text_h1_color;
                desc = R.color.comm_text_h2_color;
                break;
        }
        if (advertTitle != null) advertTitle.setTextColor(getResources().getColor(title));
        if (advertDesc != null) advertDesc.setTextColor(getResources().getColor(desc));
        if (advertMask != null) advertMask.setVisibility((theme == 6)? VISIBLE : GONE);
        setWordStyle(theme);
    }

    protected abstract void setWordStyle(int theme);

    protected abstract void initObserver();

    @Override
    protected boolean isLimitTimeFreePeriod() {
        return TDAdvertUtil.isLimitTimeFreePeriod();
    }

    @Override
    public boolean getAdvertSwitch() {
        // Both the parent switch and the reader ad flag must be on.
        return super.getAdvertSwitch() && ApplicationData.instance.getDataManager().isReaderAdvertOpen();
    }

    /**
     * 重试加载广告
     **/
    protected void setLoad(int status) {
    }

    protected void setAdLoad(int status) {
    }
}
