package com.dordevel.ffadsdk.AdViews.Layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevel.ffadsdk.AdViews.infoflow.BaseInfoFlowAd;
import com.dordevel.ffadsdk.AdViews.infoflow.data.AdData;
import com.dordevel.ffadsdk.Common.Downloader.ImageDownloader;
import com.dordevel.ffadsdk.Common.ui.AdViewHelper;
import com.dordevel.ffadsdk.R;
import com.dordevel.ffadsdk.ad.listener.AdListenerHolder;
import com.dordevel.ffadsdk.ad.view.AdContainerView;

import java.util.List;

/**
 * 信息流广告视图：按 AdData 的模板显示标题与图片（或联盟的模板视图），底部是“广告”标识、来源和关闭按钮。
 * 进入屏幕时通过 AdListener.onShow 通知广告曝光，点关闭时 onClose。
 */
public class AdLayout extends FrameLayout {

    private static final String TEMPLATE_GROUP = "I_GROUP_IMAGE_INFO";
    private static final String TEMPLATE_IMAGE_TEXT = "I_IMAGE_TEXT_INFO";
    private static final int MAX_GROUP_IMAGES = 3;

    /**
     * 为 TRUE 时，布局挂到窗口并可见即算曝光，不等可见面积过半
     */
    public Boolean visible;

    private boolean unionAd;
    private String unionName = "";
    private AdData adData;
    private BaseInfoFlowAd presenter;
    private AdListenerHolder holder;
    private boolean checkExposure;
    private boolean rendered;
    private boolean destroyed;
    private LinearLayout contentView;

    public AdLayout(Context context) {
        super(context);
    }

    public void setUnionAd(boolean unionAd) {
        this.unionAd = unionAd;
    }

    public boolean isUnionAd() {
        return unionAd;
    }

    /**
     * 联盟名，如 UNION_QQ
     */
    public void setUnionName(String unionName) {
        this.unionName = unionName == null ? "" : unionName;
    }

    public String getUnionName() {
        return unionName;
    }

    /**
     * @param checkExposure 为 true 时由本视图判断曝光（进入屏幕时 onShow）；联盟自己统计曝光时为 false
     */
    public void setAdListener(AdListenerHolder.AdListener listener, boolean checkExposure) {
        this.holder = new AdListenerHolder(listener);
        this.checkExposure = checkExposure;
        AdContainerView watcher = new AdContainerView(getContext(), this);
        watcher.bind(forwardListener(), checkExposure);
        addView(watcher);
    }

    private AdListenerHolder.AdListener forwardListener() {
        return new AdListenerHolder.AdListener() {
            @Override
            public void onShow() {
                if (holder != null) {
                    holder.dispatchShow();
                }
            }

            @Override
            public void onHide() {
                if (holder != null) {
                    holder.dispatchHide();
                }
            }
        };
    }

    /**
     * 素材视图在挂到窗口时才创建，宿主自己渲染时不会下载图片
     */
    public void setAdData(AdData data) {
        this.adData = data;
        if (isAttachedToWindow()) {
            buildContent();
        } else if (contentView != null) {
            removeView(contentView);
            contentView = null;
        }
    }

    public AdData getAdData() {
        return adData;
    }

    public void setPresenter(BaseInfoFlowAd presenter) {
        this.presenter = presenter;
    }

    /**
     * 让广告源完成渲染（挂到窗口时自动调用，只执行一次）
     */
    public void render() {
        if (rendered || destroyed || presenter == null) {
            return;
        }
        rendered = true;
        presenter.render();
    }

    /**
     * 宿主用自己的视图展示本广告时调用：渲染广告源，并改为监视 container 的曝光
     */
    public void bindContainer(ViewGroup container) {
        render();
        if (checkExposure && container != null && !destroyed) {
            AdViewHelper.addAdView(getContext(), container, forwardListener());
        }
    }

    /**
     * 关闭广告：通知 onClose
     */
    public void close() {
        if (holder != null) {
            holder.dispatchClose();
        }
    }

    public void destroy() {
        destroyed = true;
        presenter = null;
        holder = null;
        removeAllViews();
        contentView = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (contentView == null && !destroyed) {
            buildContent();
        }
        render();
        if (Boolean.TRUE.equals(visible) && checkExposure && holder != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (holder != null && isShown()) {
                        holder.dispatchShow();
                    }
                }
            });
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void buildContent() {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(dp(12), dp(8), dp(12), dp(8));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (adData == null) {
            return;
        }

        View expressView = adData.getExpressView();
        if (expressView != null) {
            if (expressView.getParent() instanceof ViewGroup) {
                ((ViewGroup) expressView.getParent()).removeView(expressView);
            }
            contentView.addView(expressView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (TEMPLATE_IMAGE_TEXT.equals(adData.getTemplate())) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(createImage(firstImage()), new LinearLayout.LayoutParams(dp(120), dp(80)));
            TextView title = createTitle();
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            titleParams.leftMargin = dp(10);
            row.addView(title, titleParams);
            contentView.addView(row);
        } else if (TEMPLATE_GROUP.equals(adData.getTemplate())) {
            contentView.addView(createTitle());
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            List<String> images = adData.getImages();
            int count = Math.min(images.size(), MAX_GROUP_IMAGES);
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(80), 1);
                if (i > 0) {
                    params.leftMargin = dp(4);
                }
                row.addView(createImage(images.get(i)), params);
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dp(6);
            contentView.addView(row, rowParams);
        } else {
            contentView.addView(createTitle());
            final ImageView image = createImage(firstImage());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180));
            params.topMargin = dp(6);
            contentView.addView(image, params);
            // 大图保持 16:9
            image.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int height = (right - left) * 9 / 16;
                    if (height > 0 && image.getLayoutParams().height != height) {
                        image.getLayoutParams().height = height;
                        image.post(new Runnable() {
                            @Override
                            public void run() {
                                image.requestLayout();
                            }
                        });
                    }
                }
            });
        }
        contentView.addView(createFooter());
    }

    private String firstImage() {
        List<String> images = adData.getImages();
        return images.isEmpty() ? null : images.get(0);
    }

    private TextView createTitle() {
        TextView title = new TextView(getContext());
        title.setText(adData.getTitle());
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        if (TextUtils.isEmpty(adData.getTitle())) {
            title.setVisibility(GONE);
        }
        return title;
    }

    private ImageView createImage(String url) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Color.parseColor("#EEEEEE"));
        if (!TextUtils.isEmpty(url)) {
            new ImageDownloader(getContext(), image).execute(url);
        }
        return image;
    }

    private View createFooter() {
        LinearLayout footer = new LinearLayout(getContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);

        TextView label = new TextView(getContext());
        label.setText(R.string.ffadsdk_ad_label);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(Color.parseColor("#999999"));
        label.setPadding(dp(3), 0, dp(3), 0);
        label.setBackgroundColor(Color.parseColor("#F2F2F2"));
        footer.addView(label);

        TextView source = new TextView(getContext());
        source.setText(adData.getSource());
        source.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        source.setTextColor(Color.parseColor("#999999"));
        LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        sourceParams.leftMargin = dp(6);
        footer.addView(source, sourceParams);

        TextView close = new TextView(getContext());
        close.setText("×");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        close.setTextColor(Color.parseColor("#999999"));
        close.setPadding(dp(8), 0, 0, 0);
        close.setContentDescription(getContext().getString(R.string.ffadsdk_close));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        footer.addView(close);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        footer.setLayoutParams(params);
        return footer;
    }
}
