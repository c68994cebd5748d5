/*
 * Builds one row of a grouped list by inflating group_item_view into this RelativeLayout and
 * keeping references to its child views. The text setters hide a view whenever its text is empty.
 * The accessory type, taken from XML or from setAccessoryType, decides what goes into the
 * right-hand accessory view or the container view. addAccessoryView, addContainerView and
 * addAccessoryWithArrow only act while the matching type is current. onLayout runs the normal
 * RelativeLayout pass first, then moves the tips dot and the inflated new badge by hand.
 */
package com.tallatix.android.ui.widget.groupview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分组列表中的列表项
 *
 */

public class TDGroupItemView extends RelativeLayout {

    /*布局 Start*/
    protected ImageView iconView;
    protected LinearLayout textContainer;
    protected TextView titleView;
    protected TextView subTitleView;
    protected TextView detailView;
    protected Space spaceView;

    protected EditText editText;
    protected CheckBox checkBox;

    /**
     * accessoryView is cleared on every type change; containerView is only added to, never cleared
     * here.
     */
    private ViewGroup accessoryView, containerView;
    /*布局 End*/
    private int accessoryType;
    //标识点Start
    private int tipsPosition = tipsStart;
    /**
     * Placed in onLayout at a position that depends on tipsPosition; the XML position is
     * overridden while it is visible.
     */
    private ImageView tipsDot;
    /**
     * The stub can be inflated only once, so the inflated result is cached in tipsNewView.
     */
    private ViewStub tipsNewStub;
    /**
     * Stays null until the first setTipsNewVisible(true).
     */
    private View tipsNewView;

    /**
     * The modifier gets the icon's current RelativeLayout params and returns the params to apply;
     * a null modifier leaves the icon unchanged.
     */
    public void modifyIconLayout(LayoutParamsModifier modifier) {
        if (modifier != null) {
            RelativeLayout.LayoutParams iconViewlayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            iconView.setLayoutParams(modifier.applyLayoutParams(iconViewlayoutParams));
        }
    }

    /**
     * A null drawable hides the icon with GONE, so it takes no space, instead of showing an empty
     * image.
     */
    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(VISIBLE);
        }
    }

    public void setTipsPosition(@TipsPosition int tipsPosition) {
        this.tipsPosition = tipsPosition;
        // The dot's position is only computed in onLayout, so a new layout pass is needed before
        // the change shows.
        requestLayout();
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Empty or null text collapses the title with GONE, so the layout closes up around it.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        if (TextUtils.isEmpty(subTitle)) {
            subTitleView.setVisibility(GONE);
        } else {
            subTitleView.setVisibility(VISIBLE);
        }
    }

    public void setSubTitleVisibility(int visible) {
        // Takes a View visibility constant as given, whatever the text is.
        subTitleView.setVisibility(visible);
    }

    public void setTipsVisible(boolean visible) {
        setTipsVisibleWhen(visible, true);
    }

    public void setTipsVisibleWhen(boolean visible, boolean whenTrue) {
        // The dot shows only when both flags are true; for example (true, false) hides it.
        tipsDot.setVisibility(visible && whenTrue ? VISIBLE : GONE);
    }

    public void setTipsNewVisible(boolean visible) {
        // Showing the new badge also hides the dot, so the two markers never show together through
        // this method.
        if (visible) {
            //初始化
            if (tipsNewView == null) {
                // Inflation happens lazily on first use; later calls reuse the same view.
                tipsNewView = tipsNewStub.inflate();
            }
            tipsNewView.setVisibility(VISIBLE);
            //隐藏原小点
            tipsDot.setVisibility(GONE);
        } else {
            //如果显示则隐藏
            if (tipsNewView != null && tipsNewView.getVisibility() == VISIBLE) {
                tipsNewView.setVisibility(GONE);
            }
        }
    }

    public CharSequence getSubTitle() {
        // Reads detailView, the same view that setDetailText writes, not subTitleView.
        return detailView.getText();
    }

    public void setDetailText(CharSequence subTitle) {
        detailView.setText(subTitle);
        // Same empty-text rule as the title: empty detail text removes the view from the layout.
        if (TextUtils.isEmpty(subTitle)) {
            detailView.setVisibility(GONE);
        } else {
            detailView.setVisibility(VISIBLE);
        }
    }

    public void setDetailTextColor(int color) {
        // The argument is a colour resource id resolved through ContextCompat, not an ARGB value.
        detailView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setDetailTextSize(float textSize) {
        // TextView.setTextSize uses scaled-pixel units.
        detailView.setTextSize(textSize);
    }

    public void hideSpace() {
        spaceView.setVisibility(GONE);
    }

    public void showSpace() {
        spaceView.setVisibility(VISIBLE);
    }

    public TDGroupItemView(Context context) {
        this(context, null);
    }

    public TDGroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDGroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Called from the three-argument constructor, so subclasses that override it run before their
     * own constructor bodies.
     */
    protected void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        int accessoryType = accessoryNone;
        int titleColor, detailColor;
        // Inflates straight into this view, attaching the children before the findViewById calls
        // below.
        LayoutInflater.from(context).inflate(R.layout.group_item_view, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TDGroupItemView, defStyleAttr, 0);
        // Indices 0, 1 and 2 of the styleable array are read as accessory type, detail colour and
        // title colour. They must match the attribute order in R.styleable.TDGroupItemView. The
        // defaults are no accessory, comm_text_h1_color and comm_warning_color.
        accessoryType = a.getInt(0, accessoryNone);
        titleColor = a.getColor(2, ContextCompat.getColor(getContext(), R.color.comm_text_h1_color));
        detailColor = a.getColor(1, ContextCompat.getColor(getContext(), R.color.comm_warning_color));
        // The TypedArray is recycled once all values have been read, as the framework requires.
        a.recycle();
        iconView = (ImageView) findViewById(R.id.group_list_item_imageView);
        textContainer = (LinearLayout) findViewById(R.id.group_list_item_textContainer);
        titleView = (TextView) findViewById(R.id.group_list_item_textView);
        titleView.setTextColor(titleColor);

        subTitleView = (TextView) findViewById(R.id.group_list_item_subTextView);
        tipsDot = (ImageView) findViewById(R.id.group_list_item_tips_dot);
        tipsNewStub = (ViewStub) findViewById(R.id.group_list_item_tips_new);

        detailView = (TextView) findViewById(R.id.group_list_item_detailTextView);
        spaceView = (Space) findViewById(R.id.group_list_item_space);
        detailView.setTextColor(detailColor);
        accessoryView = (ViewGroup) findViewById(R.id.group_list_item_accessoryView);
        containerView = findViewById(R.id.view_container);
        // Runs only after accessoryView, containerView and spaceView have been looked up, because
        // setAccessoryType uses all three.
        setAccessoryType(accessoryType);
        // 16 dp horizontal padding on both sides; top and bottom are zero.
        setPadding(CommonUtils.dpToPx(16.0F), 0, CommonUtils.dpToPx(16.0F), CommonUtils.dpToPx(0.0F));
    }


    public int getAccessoryType() {
        return accessoryType;
    }

    public void setAccessoryType(int accessoryType) {
        // Clearing first means switching types never leaves an old arrow or checkbox behind.
        accessoryView.removeAllViews();
        this.accessoryType = accessoryType;
        // Unknown values match no case, so the accessory view is only cleared and its visibility
        // stays as it was.
        switch (accessoryType) {
            case accessoryNone:
                accessoryView.setVisibility(GONE);
                break;
            case accessoryArrow:
                // 右箭头
                ImageView arrowImageView = createArrowView();
                arrowImageView.setImageResource(R.drawable.user_space_arrow);
                accessoryView.addView(arrowImageView);
                accessoryView.setVisibility(VISIBLE);
                break;
            case accessoryCheckBox:
                // check box
                if (checkBox == null) {
                    // The checkbox is created once and reused on later switches back to this type.
                    checkBox = new CheckBox(getContext());
                    checkBox.setButtonDrawable(R.drawable.comm_selector_toggle_button);
                    checkBox.setLayoutParams(createLayoutParams());
                    // Not clickable and disabled, so taps on the box do nothing; its state is set
                    // through getCheckBox.
                    checkBox.setClickable(false);
                    checkBox.setEnabled(false);
                }
                accessoryView.addView(checkBox);
                accessoryView.setVisibility(VISIBLE);
                break;
            case accessoryCustom:
                accessoryView.setVisibility(VISIBLE);
                break;
            case accessoryEditText:
                // Each call with this type inflates a fresh edit layout, appends it to
                // containerView and points editText at the new EditText.
                View edittext = createEditTextView();
                editText = edittext.findViewById(R.id.edit);
                containerView.addView(edittext);
                // The space view is hidden so the container can take its place in the row.
                spaceView.setVisibility(GONE);
                containerView.setVisibility(VISIBLE);
                break;
            case accessoryContainerType:
                spaceView.setVisibility(GONE);
                containerView.setVisibility(VISIBLE);
                break;
            case accessoryRemoveAll:
                // Removes every child of this row, not just the accessory. Any later call that
                // uses the cached child views works on views that are no longer attached.
                removeAllViews();
                break;
        }
    }


    private ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ImageView createArrowView() {
        ImageView arrowImageView = new ImageView(getContext());
        arrowImageView.setLayoutParams(createLayoutParams());
        arrowImageView.setScaleType(ImageView.ScaleType.CENTER);
        return arrowImageView;
    }

    private View createEditTextView() {
        // Inflated without a parent, so the root's layout params come from containerView when it
        // is added.
        return View.inflate(getContext(), R.layout.item_edit_text, null);
    }


    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDetailView() {
        return detailView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public ViewGroup getAccessoryView() {
        return accessoryView;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 自定义时向accesoryView中添加view
     */
    public void addAccessoryView(View view) {
        // Calls made under any other accessory type are ignored without notice.
        if (accessoryType == accessoryCustom) {
            accessoryView.addView(view);
        }
    }

    public void addContainerView(View view) {
        // Views are added only while the type is accessoryContainerType or after setAccessoryType
        // has switched to it.
        if (accessoryType == accessoryContainerType) {
            containerView.addView(view);
        }
    }

    /**
     * 自定义时右侧带箭头的View
     */
    public void addAccessoryWithArrow(View view) {
        if (accessoryType == accessoryCustom) {
            // Wraps the caller's view and an arrow in a horizontal row that is vertically centred
            // and as tall as the accessory area.
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView imageView = createArrowView();
            imageView.setImageResource(R.drawable.user_space_arrow);

            linearLayout.addView(view);
            linearLayout.addView(imageView);
            accessoryView.addView(linearLayout);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The dot is only repositioned when it is visible.
        if (tipsDot != null && tipsDot.getVisibility() == VISIBLE) {
            // Centred vertically in the whole row. For example, a height of 56 and a dot height of
            // 8 give top 24.
            int top = (getHeight() / 2) - (tipsDot.getMeasuredHeight() / 2);
            int left = textContainer.getLeft();
            switch (tipsPosition) {
                case tipsStart:
                    // tipsStart puts the dot right after the title's drawn text. With a container
                    // left of 48 and a title width of 100, left is 148 plus the 4 dp gap.
                    left = (int) (left + titleView.getPaint().measureText(titleView.getText().toString()) + CommonUtils.dpToPx(4.0F));
                    break;
                case tipsEnd:
                    // tipsEnd aligns the dot's right edge with the text container's right edge.
                    left = left + textContainer.getWidth() - tipsDot.getMeasuredWidth();
                    break;
                default:
                    // Any other position returns from onLayout, which also skips the badge
                    // placement below.
                    return;
            }
            tipsDot.layout(left, top, left + tipsDot.getMeasuredWidth(), top + tipsDot.getMeasuredHeight());
        }
        if (tipsNewView != null && tipsNewView.getVisibility() == VISIBLE) {
            int top = (getHeight() / 2) - (tipsNewView.getMeasuredHeight() / 2);
            // The new badge is right-aligned to the text container and centred vertically in the
            // row.
            tipsNewView.layout(textContainer.getRight() - tipsNewView.getMeasuredWidth(), top, textContainer.getRight(), top + tipsNewView.getMeasuredHeight());
        }
    }

    /*常量 Start*/

    @IntDef({accessoryNone, accessoryArrow, accessoryCheckBox, accessoryCustom, accessoryRemoveAll,
            accessoryEditText, accessoryContainerType})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccessoryType {
    }

    /**
     * The accessory type values accepted by setAccessoryType and by the XML attribute read at
     * index 0.
     */
    public static final int accessoryNone = 0;
    public static final int accessoryArrow = 1;
    public static final int accessoryCheckBox = 2;
    public static final int accessoryCustom = 3;
    public static final int accessoryRemoveAll = 4;
    public static final int accessoryEditText = 5;
    public static final int accessoryContainerType = 6;

    @IntDef({tipsStart, tipsEnd})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TipsPosition {
    }

    /**
     * The dot positions handled in onLayout.
     */
    public static final int tipsStart = 0;
    public static final int tipsEnd = 1;
    /*常量 End*/

    public interface LayoutParamsModifier {
        /**
         * Receives the icon's current params and must return the params to apply.
         */
        RelativeLayout.LayoutParams applyLayoutParams(RelativeLayout.LayoutParams layoutParams);
    }

}
