/*
 * A tag chip made of an icon and a text, inflated from a layout and drawn with a transparent,
 * rounded and outlined background. The tag type picks whether an icon shows and which colour the
 * outline and text use. The view dims to half opacity while pressed. The background drawable is
 * only put on the view once setTagType runs.
 */
package com.tallatix.android.ui.widget.taglist;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.DensityUtil;

public class TagView extends LinearLayout {

    public static final int TYPE_AUTHOR = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_HIGHLIGHT = 4;
    public static final int TYPE_TIP = 5;

    private ImageView iconView;
    private TextView tagText;
    /**
     * One drawable per view, reconfigured and set again by every setTagType call.
     */
    private GradientDrawable background;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        background = new GradientDrawable();
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_tag_view, this);
        iconView = findViewById(R.id.icon);
        tagText = findViewById(R.id.tag);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Pressed state shows as half opacity instead of a separate pressed drawable.
        float alpha = pressed ? 0.5f : 1f;
        setAlpha(alpha);
    }

    public void setTagText(String tag) {
        tagText.setText(tag);
    }

    public void setTagType(int type) {
        // These locals shadow the field, so the drawable is reached through this.background below;
        // they hold colour resource ids, not colours.
        int background = R.color.tag_background_color;
        int text = R.color.tag_text_color;
        // Types 1 and 5 show their own icon, type 4 uses the highlight colour for outline and
        // text, and 2, 3 or any other value hides the icon and keeps the default colours. Every
        // branch sets the icon visibility, so a recycled view does not keep the previous tag's
        // icon.
        switch (type) {
            case TYPE_AUTHOR:
                iconView.setImageResource(R.drawable.icon_search_author);
                iconView.setVisibility(VISIBLE);
                break;
            case TYPE_TIP:
                iconView.setImageResource(R.drawable.icon_search_tip);
                iconView.setVisibility(VISIBLE);
                break;
            case TYPE_HIGHLIGHT:
                iconView.setVisibility(GONE);
                text = background = R.color.tag_highlight_color;
                break;
            default:
                iconView.setVisibility(GONE);
                break;
        }
        this.background.setColor(ContextCompat.getColor(getContext(), R.color.comm_transparent));
        // A 0.5 dp outline in the chosen colour over a transparent fill, with 6 dp rounded
        // corners.
        this.background.setStroke(DensityUtil.dp2px(0.5f), ContextCompat.getColor(getContext(), background));
        this.background.setCornerRadius(DensityUtil.dp2px(6.0f));
        setBackground(this.background);
        tagText.setTextColor(ContextCompat.getColor(getContext(), text));
    }
}
