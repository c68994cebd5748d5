/*
 * Shows a full-screen advert page inside the reader that carries the name of the chapter it comes
 * before. It overrides initView, initData and initObserver to inflate its own root, bind the
 * chapter title and buttons, and report its state to observers as a TDReaderChapterStatus. That
 * status is built from the current status and the chapter number stored as the title's tag. show
 * records the chapter name and number before calling setWordStyle, so the title text and tag come
 * from those fields, and then calls exposure. Theme styling and night mode swap drawables and
 * colours for each reader theme.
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
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.common.util.ThemeColors;
import com.tallatix.android.component.ad.sdk.config.TDReaderChapterStatus;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;
import com.tallatix.android.component.ad.sdk.observer.TDAdvertAbstractObservable;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.json.result.AdvertConfigInfo;
import com.tallatix.android.ui.view.reader.BookActivity;

/**
 * 章节信息页广告的view
 */
public class TDReaderChapterAdvertView extends TDAbstractFullScreenReaderAdvertView {

    /**
     * Set only by show and read only by setWordStyle, which copies them onto the title view.
     */
    private String chapterName;
    private int chapterNum;
    /**
     * Besides the visible name, its tag holds the chapter number as an Integer, which the
     * observer's getInfo reads back.
     */
    protected TextView chapterTitle;
    protected TextView advertFree;
    private TextView advertContinue;

    public TDReaderChapterAdvertView(Context context) {
        super(context);
    }

    public TDReaderChapterAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDReaderChapterAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView () {
        super.initView();
        // Inflated without a parent, so the root's own layout_ attributes from the XML are not
        // turned into LayoutParams here.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.view_chapter_advert_layout,null,false);
    }


    @Override
    protected void initData() {
        super.initData();
        advertLayout = findViewById(R.id.chapter_advert);
        chapterTitle = findViewById(R.id.chapter_title);
        advertFree = findView(R.id.advert_flip_free);
        advertContinue = findView(R.id.ad_continue);
        // Taps on the bottom bar and on the advert area both call setLoad(2), so either target has
        // the same effect.
        findViewById(R.id.bottom_layout).setOnClickListener(v -> setLoad(2));
        findViewById(R.id.chapter_advert).setOnClickListener(v -> setLoad(2));
    }

    @Override
    protected void initObserver() {
        observable = new TDAdvertAbstractObservable<TDReaderChapterStatus>(getLogName()) {
            @Override
            public TDReaderChapterStatus getInfo() {
                // Falls back to 0 when the tag is unusable. A null tag throws NullPointerException
                // on unboxing and a non-Integer tag throws ClassCastException, and both are
                // swallowed. For example, before setWordStyle has run, the tag is unset and
                // getInfo reports chapter 0.
                int chapterNum = 0;
                try {
                    chapterNum = (int)chapterTitle.getTag();
                } catch (Exception ignore) {

                }
                // The third flag is always false for this view.
                return new TDReaderChapterStatus(status,chapterNum,false);
            }
        };
    }

    /**
     * 设置文本样式
     */
    @Override
    protected void setWordStyle(int theme) {
        super.setWordStyle(theme);
        // Uses column 1 of the theme's row in ThemeColors.textColors, so theme must be a valid row
        // index or an ArrayIndexOutOfBoundsException is thrown.
        int textColor = ThemeColors.textColors[theme][1];
        int detailColor;
        int buttonRes;
        // Themes 4 and 6 share the night border and night text colour for the continue button;
        // every other theme uses the default pair.
        if (theme == 4 || theme == 6) {
            buttonRes = R.drawable.advert_continue_button_border_night_style;
            detailColor = R.color.advert_continue_bolder_night_color;
        } else {
            buttonRes = R.drawable.advert_continue_button_border_style;
            detailColor = R.color.advert_continue_color;
        }
        chapterTitle.setTextColor(textColor);
        advertContinue.setBackground(getResources().getDrawable(buttonRes));
        advertContinue.setTextColor(getResources().getColor(detailColor));
        // Text and tag are reapplied on every restyle, not only in show. A null chapterName leaves
        // the title empty.
        chapterTitle.setText(chapterName);
        chapterTitle.setTag((int)chapterNum);
    }

    @Override
    protected void setRemainStyle(int theme) {
        int bottomRes;
        int buttonRes;
        int detailColor;
        int textColor;
        // Theme 4 gets brown variants, theme 6 night variants, and any other theme the defaults.
        // In each branch the button text and the footer text use the same colour resource.
        if (theme == 4) {
            buttonRes = R.drawable.advert_full_chapter_radius_brown_button;
            detailColor = R.color.advert_night_desc;
            textColor = R.color.advert_night_desc;
            bottomRes = R.drawable.shape_full_chapter_advert_footer_brown_shadow;
        } else if (theme == 6){
            buttonRes = R.drawable.advert_full_chapter_radius_night_button;
            detailColor = R.color.advert_night_desc;
            textColor = R.color.advert_night_desc;
            bottomRes = R.drawable.shape_full_chapter_advert_footer_night_shadow;
        } else {
            buttonRes = R.drawable.advert_full_chapter_radius_button;
            detailColor = R.color.chapter_get_member;
            textColor = R.color.chapter_get_member;
            bottomRes = R.drawable.shape_full_chapter_advert_footer_shadow;
        }
        // The footer views are restyled only when remainLayout exists, and then all four are set
        // together.
        if (remainLayout != null) {
            remainLayout.setBackgroundResource(bottomRes);
            remainOperation.setBackgroundResource(buttonRes);
            remainOperation.setTextColor(getResources().getColor(detailColor));
            remainMain.setTextColor(getResources().getColor(textColor));
            remainLesser.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * 设置夜间模式样式
     */
    @Override
    protected void setNightMode() {
        // The context is cast to BookActivity, so this view must be hosted by that activity; any
        // other context throws ClassCastException.
        boolean isNight = ((BookActivity) (getContext())).getReaderSettings().isNightMode();
        super.setNightMode(isNight);
        // Night mode changes the creative button drawable and the free-flip text colour. The
        // creative text colour below is the same in both modes.
        int drawableRes = isNight ? R.drawable.orange_radius_night_button : R.drawable.chapter_creative_button;
        int freeColor = isNight ? R.color.advert_flip_free_text_night_color : R.color.advert_flip_free_text_color;
        advertFree.setTextColor(getResources().getColor(freeColor));
        // creative is null-checked because it is not bound in this class.
        if (creative != null) {
            creative.setTextColor(getResources().getColor(R.color.advert_night_creative));
            creative.setBackground(getResources().getDrawable(drawableRes));
        }
    }

    /**
     * The base show runs first. The chapter fields are stored before setWordStyle so the restyle
     * writes the new name and number, and exposure follows the styling. autoDismiss is reached
     * only when createChapter is true.
     */
    public void show(int style, String chapterName,int chapterNum, boolean createChapter, AdvertConfigInfo.RemainWidget remainWidget) {
        super.show(style, createChapter,remainWidget);
        Logger.debug("Chapter advert view show, the chapter name is " + chapterName + ", chapterNum: " + chapterNum);
        this.chapterName = chapterName;
        this.chapterNum = chapterNum;
        setWordStyle(style);
        exposure();
        if (createChapter) {
            autoDismiss();
        }
    }

    private void autoDismiss() {
        if (advertContinue == null) {
            return;
        }
    }

    @Override
    protected TDNativeParams getNativeParams() {
        // Places the native-ad badge at the bottom right, sized to the ad_type_gdt_temp drawable
        // and lifted above the advert title. The title is laid out with a StaticLayout at screen
        // width minus 60dp, and bottom is its height plus 85dp. Example at density 3 on a 1080px
        // screen: width 1080−180=900px; a title wrapping to two lines of about 40px in total gives
        // bottom 40+255=295px and right 45px.
        TDNativeParams nativeParams = new TDNativeParams();
        Drawable localDrawable = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        int drawableWidth = localDrawable.getIntrinsicWidth();
        int drawableHeight = localDrawable.getIntrinsicHeight();
        nativeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        TextPaint advertTitlePaint = advertTitle.getPaint();
        int advertTitleWidth = ScreenUtils.getScreenWidth() - CommonUtils.dpToPx(60.0F);
        // Spacing multiplier 1 and extra 0, with includePad true, so the measured height includes
        // font padding.
        StaticLayout staticLayout = new StaticLayout(advertTitle.getText().toString(), advertTitlePaint, advertTitleWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        nativeParams.bottom = staticLayout.getHeight() + CommonUtils.dpToPx(85.0F);
        nativeParams.right = CommonUtils.dpToPx(15.0F);
        nativeParams.width = drawableWidth;
        nativeParams.height = drawableHeight;
        return nativeParams;
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "YOUR_CSJ_APP_ID";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "";
    }

    @Override
    protected int getDefaultSdkType() {
        // Fixed at 2, the same code the insert views return when isCsj() is true.
        return 2;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_chapter_advert;
    }

    @Override
    public int getImgTextAdLayout() {
        return R.layout.view_img_text_chapter_advert;
    }

    @Override
    protected String getLogName() {
        return "TDReaderChapterAdvertView";
    }

    @Override
    public int getPlatformType() {
        return 1;
    }

    @Override
    public String getPosId() {
        // Fixed position id, unlike the insert views, which choose theirs through
        // isTaduAdPlatfrom().
        return "69";
    }

    @Override
    public int getSdkAdLayout() {
        return R.layout.view_reader_chapter_advert;
    }

    @Override
    public int getTextImgFirstAdLayout() {
        return R.layout.view_text_img_first_chapter_advert;
    }

    @Override
    public int getTextImgSecondAdLayout() {
        return R.layout.view_text_img_second_chapter_advert;
    }

    @Override
    public int getType() {
        return 6;
    }

}
