/*
 * Shows a portrait-format insert-page advert in the reader with the same lifecycle as the
 * landscape insert view: the root is inflated in initView, views are bound in initData, a tap maps
 * to op 2, close maps to op 3, and status reaches observers as an Integer. The difference is a
 * small and a large variant. advertSmallLayout chooses the SDK and text-image layouts, the centre
 * margins set in setNightMode and the badge position in getNativeParams. addAdvertView stores
 * smallMode before delegating, so advertSmallLayout already reads the new value if it is consulted
 * during that call. Footer text depends on membership and on whether the remain widget offers a
 * video.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;
import com.tallatix.android.component.ad.sdk.observer.TDAdvertAbstractObservable;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 插页广告view  ，从观察者view中需要观察的事件为:
 * 1、广告的加载事件
 * 2、广告的退出事件
 */
public class TDReaderPortraitInsertAdvertView extends TDAbstractFullScreenReaderAdvertView {

    private TextView remain;

    private ImageView insertRight;
    //竖屏的中心视图
    private ViewGroup centerLayout;
    /**
     * Starts true. It matters only for SDK adverts, because DSP adverts reach the small layout
     * only through the Inmobi creative check.
     */
    private boolean smallMode = true;

    public TDReaderPortraitInsertAdvertView(Context context) {
        super(context);
    }

    public TDReaderPortraitInsertAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDReaderPortraitInsertAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        setLayoutParams(params);
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_portrait_insert_page_advert_layout, null, false);
    }

    @Override
    protected void initData() {
        super.initData();
        advertLayout = findViewById(R.id.insert_advert);
        remain = (TextView) findViewById(R.id.insert_page_remain);
        insertRight = (ImageView) findViewById(R.id.insert_right);
        // Centre container whose top and bottom margins setNightMode adjusts for the small layout.
        centerLayout = (ViewGroup) findViewById(R.id.advert_center_layout);
        // A tap anywhere on the root counts as load op 2, as in the landscape insert view.
        mRoot.setOnClickListener(v -> setLoad(2));
    }

    @Override
    protected void initObserver() {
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
            advertClose.setOnClickListener(v -> {
                notifyChanged(3);
                setLoad(3);
            });
        }
    }

    @Override
    protected void initialAdvertFooter() {
        // Non-members get the new-user offer, with the data manager's new-user value formatted
        // into the string. Members get the reward-video text only when remainWidget is set and
        // offers video; otherwise they get the plain remain text. remainLesser is hidden in every
        // branch.
        if (DialogHelper.isNotMember()) {
            remainMain.setText(mContext.getString(R.string.advert_portrait_advert_footer_remain_newuser, ApplicationData.instance.getDataManager().getNewUserRemainValue()));
            remainOperation.setText(R.string.advert_screen_open_newuser);
            remainLesser.setVisibility(GONE);
        }else{
            remainLesser.setVisibility(GONE);
            if (remainWidget != null && remainWidget.isShowVideo()) {
                remainMain.setText(R.string.advert_screen_reward_video_remain);
                remainOperation.setText(R.string.advert_screen_watch_reward_video);
            } else {
                remainMain.setText(R.string.advert_screen_remain);
                remainOperation.setText(R.string.advert_screen_open);
            }
        }
    }

    @Override
    protected void setNightMode() {
        // Requires a BookActivity context, as in the other reader adverts; night is checked before
        // brown (theme 4) in the choices below.
        boolean isNight = ((BookActivity) (getContext())).getReaderSettings().isNightMode();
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
        // Wraps the cast and margin update, so a missing centre layout or one not inside a
        // RelativeLayout leaves the margins as they were instead of crashing.
        try {
            if (advertSmallLayout()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
                int mLeftAdvertLayout = CommonUtils.dpToPx(15.0F);
                int mRightAdvertLayout = CommonUtils.dpToPx(22.0F);
                // setMargins takes left, top, right, bottom, so this sets 15dp above and 22dp
                // below the centre layout with no side margins.
                layoutParams.setMargins(0,mLeftAdvertLayout,0,mRightAdvertLayout);
                centerLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception ignore) {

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
        // status is written first because getInfo returns it; destroyUnion runs whether or not
        // observers were notified.
        status = op;
        if (sendEvent) {
            observable.notifyChanged();
        }
        destroyUnion();
    }

    public void preLoadAdvert() {
        // Destroys any current advert before preloading.
        destroy();
        preload();
    }

    @Override
    protected TDNativeParams getNativeParams() {
        // Evaluated once so the title width and the right offset use the same answer.
        boolean advertSmallLayout = advertSmallLayout();
        TDNativeParams nativeParams = new TDNativeParams();
        Drawable localDrawable = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        int drawableWidth = localDrawable.getIntrinsicWidth();
        int drawableHeight = localDrawable.getIntrinsicHeight();
        nativeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        TextPaint advertTitlePaint = advertTitle.getPaint();
        // The title box is screen width minus 226dp for the small layout and minus 202dp for the
        // large one.
        int advertTitleWidth = ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(advertSmallLayout ? 226.0F : 202.0F);
        StaticLayout staticLayout = new StaticLayout(advertTitle.getText().toString(), advertTitlePaint, advertTitleWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        int advertTitleBottom = staticLayout.getHeight() + CommonUtils.dpToPx(14.0F);
        int remainLayoutBottom = CommonUtils.dpToPx(39.0F);
        if (advertTitleBottom > remainLayoutBottom ) {
            nativeParams.bottom = advertTitleBottom;
        }else{
            nativeParams.bottom = remainLayoutBottom;
        }

        // Right offset is 27dp for the small layout and 15dp otherwise.
        nativeParams.right = CommonUtils.dpToPx(advertSmallLayout ? 27.0F : 15.0F);
        nativeParams.width = drawableWidth;
        nativeParams.height = drawableHeight;
        return nativeParams;
    }

    @Override
    public void addAdvertView(boolean smallMode) {
        // Stored before the base call so advertSmallLayout sees the new mode.
        this.smallMode = smallMode;
        super.addAdvertView(smallMode);
    }

    @Override
    protected int getDefaultSdkType() {
        return isCsj() ? 2 : 1;
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return isCsj() ? "YOUR_CSJ_APP_ID" : "YOUR_GDT_APP_ID";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return isCsj() ? "YOUR_CSJ_PORTRAIT_INSERT_POS_ID" : "YOUR_GDT_PORTRAIT_INSERT_POS_ID";
    }

    @Override
    public String getPosId() {
        // The position id depends only on isTaduAdPlatfrom().
        return isTaduAdPlatfrom() ? "87" : "243";
    }

    public boolean isCsj() {
        return ApplicationData.instance.getDataManager().isCsjAdvertEnabled();
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_portrait_insert_advert;
    }


    @Override
    protected String getLogName() {
        return "TDReaderPortraitInsertAdvertView";
    }

    @Override
    public int getSdkAdLayout() {
        // Both this and getTextImgFirstAdLayout choose between the same small and large layouts.
        if (advertSmallLayout()) {
            return R.layout.view_reader_portrait_insert_page_advert_small;
        }
        return R.layout.view_reader_portrait_insert_page_advert_large;
    }

    @Override
    public int getTextImgFirstAdLayout() {
        if (advertSmallLayout()) {
            return R.layout.view_reader_portrait_insert_page_advert_small;
        }
        return R.layout.view_reader_portrait_insert_page_advert_large;
    }

    private boolean advertSmallLayout() {
        // True in two cases: an SDK advert with a current SDK instance while smallMode is set, or
        // a DSP advert whose creativity is Inmobi, whatever smallMode is. A null tdAdvert gives
        // false, so the large layout is used.
        return ((tdAdvert != null && tdAdvert.isSdkAd() && currentAdvertSdk != null && smallMode)||(tdAdvert != null && tdAdvert.isDspAd() && tdAdvert.getAd_creativity() != null && tdAdvert.getAd_creativity().isInmobi()));
    }

    @Override
    public int getType() {
        // Type code 13, against 11 for the landscape insert view and 6 for the chapter view.
        return 13;
    }

}
