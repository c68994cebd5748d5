/*
 * Base for full-screen ad pages shown inside the reader, with a footer that offers ways to read
 * without ads. initData wires the footer, and show() stores the remain widget so
 * initialAdvertFooter() can pick its texts and click route. A load is tracked by loadSuccess,
 * which notifyChanged sets from the status and destroy() clears. hasAdvert() reads loadSuccess and
 * makes the show and handle overrides ignore new results while an ad is already held. setLoad()
 * and the close button notify the shared observable, drop the current ad and start a new preload.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.baidu.a.a.e_2;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.ThemeColors;
import com.tallatix.android.component.ad.sdk.config.TDBaseStatus;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.ad.sdk.observer.TDAbstractObserver;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.ui.view.base.BaseActivity;

import java.util.List;

/**
 * 阅读器内广告SDK基类
 */
public abstract class TDAbstractFullScreenReaderAdvertView extends TDAbstractReaderAdvertView {

    /**
     * 广告状态
     */
    protected int status;
    /**
     * 是否加载广告成功了
     */
    protected boolean loadSuccess = false;

    /**
     * Footer views, found in initData; setRemainStyle only touches them once remainLayout is set.
     */
    protected TextView remainMain, remainLesser, remainOperation;
    protected View remainLayout;

    /**
     * Config from the last show() call; while null the footer uses the non-video texts for
     * members.
     */
    protected AdvertConfigInfo.RemainWidget remainWidget;

    public TDAbstractFullScreenReaderAdvertView(@NonNull final Context context) {
        super(context);
    }

    public TDAbstractFullScreenReaderAdvertView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public TDAbstractFullScreenReaderAdvertView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();

        // Uses the params field inherited from the parent views.
        setLayoutParams(params);
    }

    @Override
    protected void initData() {
        // The parent's initData runs initObserver(), so the observer is ready before the footer is
        // wired.
        super.initData();
        remainLayout = findViewById(R.id.view_full_reader_advert_footer);
        remainMain = findViewById(R.id.advert_footer_remain_main);
        remainLesser = findViewById(R.id.advert_footer_remain_lesser);
        remainOperation = findViewById(R.id.advert_footer_remain_operation);
        // Footer button: members whose widget offers video go to the video task page; everyone
        // else goes to the free-reading reward check.
        remainOperation.setOnClickListener(v -> {
            // Both routes need a BaseActivity, so a view built on any other context ignores the
            // tap.
            if (mContext == null || !(mContext instanceof BaseActivity))
                return;
            if (!DialogHelper.isNotMember()) {
                if (remainWidget != null && remainWidget.isShowVideo()) {
                    ActionDispatcher.handleRouterUrl("/activity/video_task", ((Activity) mContext));
                    return;
                }
            }

            DialogHelper.checkFreeReadingReward((BaseActivity) mContext);
        });
        // Fills the footer once with remainWidget still null; show() fills it again when a widget
        // arrives.
        initialAdvertFooter();
    }

    /**
     * 初始化广告监听
     */
    public void initialize(final TDAbstractObserver observer, final boolean preloadNow) {
        // Binds the observer to this view's observable before any load, so load results can reach
        // it.
        observer.initialize(observable);
        initSpRegister();
        if (preloadNow) {
            preload();
        }
    }

    /**
     * Picks one of three footer texts: when isNotMember() is true, the new-user offer with the
     * remaining count; for others whose widget shows video, the reward-video offer; otherwise the
     * plain open offer with the second line hidden.
     */
    protected void initialAdvertFooter() {
        if (DialogHelper.isNotMember()) {
            remainMain.setText(R.string.advert_advert_footer_remain);
            remainOperation.setText(R.string.advert_screen_open_newuser);
            remainLesser.setText(mContext.getString(R.string.advert_advert_footer_remain_newuser, ApplicationData.instance.getDataManager().getNewUserRemain()));
            remainLesser.setVisibility(View.VISIBLE);
        } else {
            if (remainWidget != null && remainWidget.isShowVideo()) {
                remainLesser.setVisibility(View.VISIBLE);
                remainLesser.setText(R.string.advert_advert_footer_remain);
                remainMain.setText(R.string.advert_screen_reward_video_remain);
                remainOperation.setText(R.string.advert_screen_watch_reward_video);
            } else {
                remainLesser.setVisibility(View.GONE);
                remainMain.setText(R.string.advert_screen_remain);
                remainOperation.setText(R.string.advert_screen_open);
            }
        }

    }

    /**
     * Only the widget is stored here; the footer is then rebuilt so its text and click route match
     * it.
     */
    protected void show(int widgetCreateType, boolean isLimitTimeFreePeriod, AdvertConfigInfo.RemainWidget remainWidget) {
        this.remainWidget = remainWidget;
        initialAdvertFooter();
    }

    /**
     * 预加载广告数据
     */
    public void preload() {
        // Registers with initSpRegister() each time, since notifyChanged removes that registration
        // once an ad loads.
        initSpRegister();
        loadAdvert();
    }

    @Override
    protected void initAdvertView() {
        super.initAdvertView();

        if (advertClose != null) {
            // Closing reports status 3 and then reloads through setLoad(3), so a new ad is
            // requested right away.
            advertClose.setOnClickListener(v -> {
                notifyChanged(3);
                setLoad(3);
            });
        }
    }

    @Override
    protected void setWordStyle(final int type) {
        setNightMode();
        int title = R.color.comm_text_h1_color;
        int desc = R.color.comm_text_h2_color;
        int word = R.color.white;
        int wordBackground = R.drawable.shape_advert_word_al_shadow;
        // Type 6 is night mode, as getTheme() returns it. For example, type 4 gives brown title
        // and description colours and the colour at themeBackgrounds[4][0].
        switch (type) {
            // 夜间模式
            case 6:
                title = R.color.advert_night_banner_title;
                desc = R.color.advert_night_banner_desc;
                word = R.color.advert_night_ad;
                wordBackground = R.drawable.shape_advert_night_shadow;
                mRoot.setBackgroundColor(ThemeColors.themeBackgrounds[type][0]);
                break;
            case 1:
            case 2:
            case 3:
                // Themes 1 to 3 store a resource id in themeBackgrounds, so it is set as a
                // resource and not as a colour.
                mRoot.setBackgroundResource(ThemeColors.themeBackgrounds[type][0]);
                break;
            case 4:
                title = R.color.advert_brown_title;
                desc = R.color.advert_brown_dest;
                mRoot.setBackgroundColor(ThemeColors.themeBackgrounds[type][0]);
                break;
            default:
                mRoot.setBackgroundColor(ThemeColors.themeBackgrounds[type][0]);
                break;
        }
        if (advertTitle != null) advertTitle.setTextColor(getResources().getColor(title));
        if (advertDesc != null) advertDesc.setTextColor(getResources().getColor(desc));
        // The dimming mask shows only on the night theme.
        if (advertMask != null) advertMask.setVisibility((type == 6) ? View.VISIBLE : View.GONE);
        if (advertWord != null) {
            advertWord.setTextColor(getResources().getColor(word));
            advertWord.setBackground(getResources().getDrawable(wordBackground));
        }
        setRemainStyle(type);
    }

    /**
     * Brown (4) and night (6) themes get their own footer and button drawables, with main text in
     * the night description colour; other themes use the default drawables and set the button text
     * to the footer colour.
     */
    protected void setRemainStyle(final int type) {
        int main = R.color.advert_footer_remain;
        int operation = R.color.advert_night_desc;
        int bg, button;
        switch (type) {
            case 4:
                bg = R.drawable.shape_full_advert_footer_brown_shadow;
                button = R.drawable.advert_full_radius_brown_button;
                main = R.color.advert_night_desc;
                break;
            case 6:
                bg = R.drawable.shape_full_advert_footer_night_shadow;
                button = R.drawable.advert_full_radius_night_button;
                main = R.color.advert_night_desc;
                break;
            default:
                bg = R.drawable.shape_full_advert_footer_shadow;
                button = R.drawable.advert_full_radius_button;
                operation = R.color.advert_footer_remain;
                break;
        }
        // A null remainLayout means initData has not found the footer yet, so the footer keeps its
        // current colours.
        if (remainLayout != null) {
            remainLayout.setBackgroundResource(bg);
            remainOperation.setBackgroundResource(button);
            remainOperation.setTextColor(getResources().getColor(operation));
            remainMain.setTextColor(getResources().getColor(main));
            remainLesser.setTextColor(getResources().getColor(main));
        }
    }

    protected void setNightMode(final boolean isNightMode) {
        if (advertLogoMask != null) {
            // The logo mask shows only when night mode is on and the logo itself is visible.
            if (advertLogo.getVisibility() == VISIBLE && isNightMode) {
                advertLogoMask.setVisibility(VISIBLE);
            } else {
                advertLogoMask.setVisibility(GONE);
            }
        }
        int shadowDrawable;
        if (isNightMode) {
            shadowDrawable = R.drawable.shape_chapter_advert_night_shadow;
        } else {
            shadowDrawable = R.drawable.shape_chapter_advert_shadow;
        }
        // The shadow goes on advertViewShadow when present, else on adLayout.
        if (advertViewShadow != null) {
            advertViewShadow.setBackground(getResources().getDrawable(shadowDrawable));
        } else if (adLayout != null) {
            adLayout.setBackground(getResources().getDrawable(shadowDrawable));
        }
    }

    /**
     * 显示广告
     */
    @Override
    protected void showAdvert(final TDAdvertStrategyResponse.TDAdvertCreativity adCreativity) {
        // While hasAdvert() is true, new results are ignored, so the ad on screen stays until
        // destroy() or destroyUnion() clears it.
        if (!hasAdvert())
            super.showAdvert(adCreativity);
    }

    @Override
    protected void handleCsjAd(final List<TTFeedAd> ttFeedAdList) {
        if (!hasAdvert()) {
            super.handleCsjAd(ttFeedAdList);
        }
    }

    @Override
    protected void handleGdtAd(final List<NativeUnifiedADData> list) {
        if (!hasAdvert()) {
            super.handleGdtAd(list);
        }
    }

    @Override
    protected void handleBdAd(final List<e_2> list) {
        if (!hasAdvert()) {
            super.handleBdAd(list);
        }
    }

    @Override
    protected void displayBd() {

    }

    @Override
    protected void recordImpression(final e_2 adInfo, final View v) {

    }

    /**
     * Returns true for every touch, so touches on the ad page are consumed here.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return true;
    }

    @Override
    protected void reportImpressDsp(TDAdvertStrategyResponse.TDAdvert advert) {

    }

    /**
     * 统计广告曝光
     */
    protected void exposure() {
        // 第三方广告统计曝光
        if (tdAdvert == null || tdAdvert.isSdkAd()) {
            // For SDK ads (or when no advert record exists), an impression is recorded only for
            // the Baidu SDK; the native impression needs advertUnion, but the display behaviour is
            // reported either way.
            if (currentAdvertSdk != null && currentAdvertSdk.isBd()) {
                if (advertUnion != null) {
                    super.recordImpression(advertUnion.nativeResponse, advertLayout);
                }
                displayBehavior(bdController.getPosType(), bdController.getPosId());
            }
        } else if (tdAdvert.isDspAd()) {
            // Ads that are neither SDK nor DSP report through the plain display behaviour.
            reportImpress(tdAdvert);
        } else {
            displayBehavior();
        }
    }

    @Override
    protected boolean getRegisterSwitch() {
        return false;
    }

    /**
     * 当前是否有广告
     */
    public boolean hasAdvert() {
        // True when the SDK union holds a valid ad, or when a non-SDK advert has loaded
        // successfully.
        return (advertUnion != null && advertUnion.hasValidAdvert())
                || (tdAdvert != null && !tdAdvert.isSdkAd() && loadSuccess);
    }

    @Override
    public void setLoad(int status) {
        setLoad(status, true);
    }

    /**
     * 通知阅读器调用页调用不同广告
     */
    public void setLoad(int status, boolean isNotify) {
        // The status is saved first; the observable is told only when isNotify is true, then the
        // ad is dropped and a new preload starts.
        this.status = status;
        if (isNotify) {
            observable.notifyChanged();
        }
        destroy();
        preload();
    }

    @Override
    public void notifyChanged(int status) {
        super.notifyChanged(status);
        // Any status TDBaseStatus.success rejects, such as the close status 3 if it is not a
        // success, clears the ad; a success drops the registration that preload() made.
        loadSuccess = TDBaseStatus.success(status);
        if (!loadSuccess) {
            destroy();
        } else {
            unregisterSp();
        }
    }

    @Override
    public void destroy() {
        // The parent's destroy runs first, then loadSuccess is reset, so hasAdvert() can only stay
        // true through advertUnion.
        super.destroy();
        loadSuccess = false;
    }

    /**
     * Releases just the SDK union and resets loadSuccess, leaving other state in place.
     */
    protected void destroyUnion() {
        if (advertUnion != null) {
            advertUnion.destroy();
        }
        loadSuccess = false;
    }

    @Override
    protected void fillCsjData(String mediaId, String posId) {
        super.fillCsjData(posId, mediaId);
    }

    @Override
    protected void fillGdtData(String mediaId, String posId) {
        super.fillGdtData(posId, mediaId);
    }
}
