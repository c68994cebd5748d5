package com.dordevel.ffadsdk.AdViews.Layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevel.ffadsdk.AdViews.adview.BaseAdView;
import com.dordevel.ffadsdk.R;

/**
 * 广告视图（adview 系列）的容器：挂到窗口时让广告源把素材渲染进来，角上显示“广告”标识与来源。
 */
public class AdLayout2 extends RelativeLayout {

    /**
     * 视频类广告的播放回调，由宿主设置到 listener
     */
    public interface VideoListener {
        void onAdReady(AdLayout2 adLayout);

        void onAdExposed(AdLayout2 adLayout);

        void onVideoReady(AdLayout2 adLayout, long duration);

        void onAdClicked(AdLayout2 adLayout);

        void onAdDismissed(AdLayout2 adLayout);

        void onAdResumed(AdLayout2 adLayout);

        void onVideoError(AdLayout2 adLayout, String error);

        void onAdPaused(AdLayout2 adLayout);

        void onAdClosed(AdLayout2 adLayout);
    }

    /**
     * 素材类型：TYPE_VIDEO 视频，TYPE_IMAGE 图片
     */
    public static class ViewType {
        public static final int TYPE_VIDEO = 2;
        public static final int TYPE_IMAGE = 4;

        private int type = TYPE_IMAGE;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * “广告”标识
     */
    public static class AdLabel extends TextView {
        public static final int STYLE_TOP_LEFT = 1;
        public static final int STYLE_TOP_RIGHT = 2;
        public static final int STYLE_BOTTOM_LEFT = 3;
        public static final int STYLE_BOTTOM_RIGHT = 4;

        public AdLabel(Context context) {
            super(context);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            setTextColor(Color.WHITE);
            setBackgroundColor(0x66000000);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            setPadding(padding, 0, padding, 0);
            setStyle(STYLE_BOTTOM_RIGHT);
        }

        /**
         * 标识所在的角：1 左上，2 右上，3 左下，4 右下
         */
        public void setStyle(int style) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(style == STYLE_TOP_LEFT || style == STYLE_TOP_RIGHT ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
            params.addRule(style == STYLE_TOP_LEFT || style == STYLE_BOTTOM_LEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
            setLayoutParams(params);
        }
    }

    public VideoListener listener;
    public final AdLabel label;
    public final ViewType viewType = new ViewType();

    private BaseAdView adView;
    private boolean rendered;

    public AdLayout2(Context context) {
        super(context);
        label = new AdLabel(context);
        label.setText(R.string.ffadsdk_ad_label);
        addView(label);
    }

    public void setAdView(BaseAdView adView) {
        this.adView = adView;
    }

    public BaseAdView getAdView() {
        return adView;
    }

    /**
     * 来源名，显示在标识里，如 “广告 · 百度”
     */
    public void setSourceName(String sourceName) {
        String adLabel = getContext().getString(R.string.ffadsdk_ad_label);
        label.setText(TextUtils.isEmpty(sourceName) ? adLabel : adLabel + " · " + sourceName);
    }

    public void setSource(String source) {
        setSourceName(source);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        render();
    }

    /**
     * 让广告源把素材渲染进本容器（只执行一次）
     */
    public void render() {
        if (rendered || adView == null) {
            return;
        }
        rendered = true;
        adView.renderAd();
        // 广告源可能清空了容器，标识重新放回最上层
        if (label.getParent() == null) {
            addView(label);
        }
        label.bringToFront();
    }
}
