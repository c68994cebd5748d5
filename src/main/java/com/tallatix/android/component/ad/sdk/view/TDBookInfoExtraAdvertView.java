/*
 * Configures a native-rendered advert with a left-image, right-text layout, handing
 * TDNativeRenderAdvertView its layouts, render parameters, default SDK identifiers, log name,
 * position id and type, while that parent does the loading and binding. Whether it shows also
 * depends on a flag read from the settings manager.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertStatusListenerImpl;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;

/**
 * 书籍详情页-信息流
 **/
public class TDBookInfoExtraAdvertView extends TDNativeRenderAdvertView {

    /**
     * Used when the view is built in code; the listener is assigned only after super returns, so
     * it is still unset while the parent constructor runs.
     */
    public TDBookInfoExtraAdvertView(Context context, ITDAdvertStatusListenerImpl statusListener) {
        super(context);
        this.statusListener = statusListener;
    }

    public TDBookInfoExtraAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDBookInfoExtraAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getSdkAdLayout() {
        return getLeftImgRightTextAdLayout();
    }

    @Override
    protected TDNativeParams getNativeParams() {
        return getLeftImgRightTextNativeParams();
    }

    /**
     * Both the settings flag and the inherited switch must be true, and the settings flag is read
     * fresh on every call.
     */
    @Override
    public boolean getAdvertSwitch() {
        boolean settingsManager = ApplicationData.instance.getDataManager().getSettingsManager();
        return settingsManager && super.getAdvertSwitch();
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "YOUR_MEDIA_ID_1";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "YOUR_POS_ID_1";
    }

    @Override
    protected int getDefaultSdkType() {
        return 1;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_small_advert;
    }

    @Override
    protected String getLogName() {
        return "TDBookInfoExtraAdvertView";
    }

    /**
     * The position id depends on isTaduAdPlatfrom: "67" when it is true, "240" otherwise.
     */
    @Override
    public String getPosId() {
        if (isTaduAdPlatfrom()) {
            return "67";
        } else {
            return "240";
        }
    }

    @Override
    public int getType() {
        return 9;
    }

}
