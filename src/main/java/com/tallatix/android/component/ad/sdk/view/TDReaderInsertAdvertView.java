/*
 * Shows a full-screen insert-page advert in the reader and reports status changes to observers as
 * a bare Integer. initView inflates the root. initData binds the views and makes a tap anywhere on
 * the root call setLoad(2). initAdvertView maps the close button to op 3. setLoad stores the op in
 * status, notifies when asked, and then calls destroyUnion. The SDK defaults follow isCsj(), which
 * is read from the application's data manager on every call, so the media id, position id, SDK
 * type and behaviour event name all switch together when that flag changes.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;
import com.tallatix.android.component.ad.sdk.observer.TDAdvertAbstractObservable;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 插页广告view  ，从观察者view中需要观察的事件为:
 * 1、广告的加载事件
 * 2、广告的退出事件
 */
public class TDReaderInsertAdvertView extends TDAbstractFullScreenReaderAdvertView {

    /**
     * Remain-count text, recoloured for night mode in setNightMode.
     */
    private TextView remain;

    private ImageView insertRight;

    public TDReaderInsertAdvertView(Context context) {
        super(context);
    }

    public TDReaderInsertAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDReaderInsertAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        // Applies the inherited params field to this view before the root is inflated.
        setLayoutParams(params);
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_insert_page_advert_layout, null, false);
    }

    @Override
    protected void initData() {
        super.initData();
        advertLayout = findViewById(R.id.insert_advert);
        remain = (TextView) findViewById(R.id.insert_page_remain);
        insertRight = (ImageView) findViewById(R.id.insert_right);
        mRoot.setOnClickListener(v -> setLoad(2));
    }

    @Override
    protected void initObserver() {
        // getInfo returns status as it stands when observers are notified, so status must be
        // written before notifyChanged, as setLoad does.
        observable = new TDAdvertAbstractObservable<Integer>(getLogName()) {

            @Override
            public Integer getInfo() {
                return status;
            }
        };
    }

    @Override
    protected void initAdvertView() {
        super.initAdvertView();
        if (advertClose != null) {
            // Close first reports 3 through notifyChanged(3), then records it with setLoad(3).
            advertClose.setOnClickListener(v -> {
                notifyChanged(3);
                setLoad(3);
            });
        }
    }

    @Override
    protected void setNightMode() {
        boolean isNight = ((BookActivity) (getContext())).getReaderSettings().isNightMode();
        // Brown means reader theme 4. In the choices below night is tested first, so a reader in
        // night mode gets the night resources even on the brown theme.
        boolean isBrown = ((BookActivity) (getContext())).getReaderSettings().getTheme() == 4;
        super.setNightMode(isNight);
        int drawableRes;
        int detailRes;
        if (creative != null) {
            drawableRes = isNight ? R.drawable.advert_insert_radius_night_button : isBrown ? R.drawable.advert_insert_radius_brown_button : R.drawable.advert_insert_radius_button;
            detailRes = isNight ? R.color.advert_insert_page_detail_ng_color : isBrown ? R.color.advert_insert_page_detail_brown_color : R.color.advert_insert_page_detail_color;
            creative.setTextColor(getResources().getColor(detailRes));
            creative.setBackground(getResources().getDrawable(drawableRes));
        }
        if (remain != null) {
            int textColor = isNight ? R.color.advert_insert_page_remain_ng_color : R.color.advert_insert_page_remain_color;
            remain.setTextColor(getResources().getColor(textColor));
        }
        if (insertRight != null) {
            int drawRes = isNight ? R.drawable.icon_advert_insert_right_night : R.drawable.icon_advert_insert_right;
            insertRight.setImageResource(drawRes);
        }
    }

    @Override
    public void show(int style, boolean createChapter, AdvertConfigInfo.RemainWidget remainWidget) {
        super.show(style, createChapter, remainWidget);
        setWordStyle(style);
        exposure();
    }

    @Override
    public void setLoad(int op, boolean sendEvent) {
        // status is written before the notification because getInfo reads it. destroyUnion runs
        // whether or not an event was sent.
        status = op;
        if (sendEvent) {
            observable.notifyChanged();
        }
        destroyUnion();
    }

    /**
     * The current advert is destroyed before preloading, so the preload starts from an empty view.
     */
    public void preLoadAdvert() {
        destroy();
        preload();
    }

    @Override
    protected TDNativeParams getNativeParams() {
        // Badge sits 47dp above the bottom and 15dp from the right, sized to the ad_type_gdt_temp
        // drawable. Unlike the chapter view, no title measurement is needed. At density 2 that
        // gives bottom 94px and right 30px.
        TDNativeParams nativeParams = new TDNativeParams();
        Drawable localDrawable = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        int drawableWidth = localDrawable.getIntrinsicWidth();
        int drawableHeight = localDrawable.getIntrinsicHeight();
        nativeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        nativeParams.bottom = CommonUtils.dpToPx(47.0F);
        nativeParams.right = CommonUtils.dpToPx(15.0F);
        nativeParams.width = drawableWidth;
        nativeParams.height = drawableHeight;
        return nativeParams;
    }

    @Override
    protected int getDefaultSdkType() {
        // Returns 2 when isCsj() is true and 1 otherwise; getBehaviorType maps 2 back to "CSJ" and
        // anything else to "GDT".
        return isCsj() ? 2 : 1;
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return isCsj() ? "YOUR_CSJ_APP_ID" : "YOUR_GDT_APP_ID";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return isCsj() ? "YOUR_CSJ_INSERT_POS_ID" : "YOUR_GDT_INSERT_POS_ID";
    }

    @Override
    public String getPosId() {
        // The position id depends only on isTaduAdPlatfrom().
        return isTaduAdPlatfrom() ? "86" : "244";
    }

    private void UBehavior(String type) {
        // Joined with underscores; for example, with isCsj() true and type "show", the event is
        // readerChaYeAd_CSJ_show.
        String eventName = getBehaviorName() + "_" + getBehaviorType() + "_" + type;
        Logger.debug("tadu-behavior-advert", eventName);
        EventTracker.track(eventName);
    }

    private String getBehaviorType() {
        return getDefaultSdkType() == 2 ? "CSJ" : "GDT";
    }

    public boolean isCsj() {
        // Not cached, so every SDK default above reflects the flag at call time.
        return ApplicationData.instance.getDataManager().isCsjAdvertEnabled();
    }

    /**
     * 事件埋点名称
     */
    private String getBehaviorName() {
        return "readerChaYeAd";
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_chapter_advert;
    }


    @Override
    protected String getLogName() {
        return "TDReaderInsertAdvertView";
    }

    @Override
    public int getSdkAdLayout() {
        return R.layout.view_reader_insert_page_advert;
    }

    @Override
    public int getTextImgFirstAdLayout() {
        // Returns the same layout as getSdkAdLayout.
        return R.layout.view_reader_insert_page_advert;
    }

    @Override
    public int getType() {
        return 11;
    }
}
