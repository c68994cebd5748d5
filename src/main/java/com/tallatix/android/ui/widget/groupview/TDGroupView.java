/*
 * A vertical LinearLayout for settings-style lists. Items are TDGroupItemView instances created
 * with a shared background and minimum height; they are not added by this view. A Section collects
 * items in order and binds click or check listeners as they arrive. It then appends them, after an
 * optional title TextView, to a group view, or replaces that view's contents. findItemByTitle
 * searches nested child groups depth-first.
 */
package com.tallatix.android.ui.widget.groupview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表（设置页、个人资料页）：竖直排列的 {@link TDGroupItemView}。
 * 条目用 createItemView/createItem 创建，再用 {@link Section}（newSection / builder / newBuilder）
 * 依次加入、绑定点击，最后 addTo / attachTo / into 放进本View。
 */
public class TDGroupView extends LinearLayout {

    public TDGroupView(Context context) {
        this(context, null);
    }

    public TDGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /* ---------------- 创建条目 ---------------- */

    public TDGroupItemView createItemView(CharSequence title) {
        // Defaults: no icon, no detail text, and accessoryNone.
        return createItemView(null, title, null, TDGroupItemView.accessoryNone);
    }

    /**
     * @param accessoryType TDGroupItemView.accessory* 之一
     */
    public TDGroupItemView createItemView(CharSequence title, int accessoryType) {
        return createItemView(null, title, null, accessoryType);
    }

    /**
     * @param icon          左侧图标，null 不显示
     * @param title         标题
     * @param detail        右侧说明文字
     * @param accessoryType TDGroupItemView.accessory* 之一
     */
    public TDGroupItemView createItemView(Drawable icon, CharSequence title, CharSequence detail, int accessoryType) {
        // The item uses this view's context but is not added; callers place it through a Section.
        TDGroupItemView item = new TDGroupItemView(getContext());
        item.setIcon(icon);
        item.setTitle(title);
        item.setDetailText(detail);
        item.setAccessoryType(accessoryType);
        item.setBackgroundResource(R.drawable.group_item_background);
        // Only a minimum is set, so an item with more content can be taller.
        item.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.group_item_height));
        return item;
    }

    /**
     * 分组间隔：一条没有内容的窄条
     */
    public TDGroupItemView createDivider() {
        TDGroupItemView divider = new TDGroupItemView(getContext());
        divider.setAccessoryType(TDGroupItemView.accessoryRemoveAll);
        divider.setBackgroundResource(R.color.group_divider_color);
        // The divider gets a fixed height here. Section.addTo keeps existing layout params, so
        // this height survives being added.
        divider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.group_divider_height)));
        return divider;
    }

    /**
     * 按标题找已加入的条目，没有则新建一个该标题的条目（尚未加入）
     */
    public TDGroupItemView findItemByTitle(CharSequence title) {
        // The first match in depth-first child order wins. When nothing matches, every call
        // returns a new detached item, so two calls give two different objects.
        TDGroupItemView found = findItem(this, title);
        return found != null ? found : createItemView(title);
    }

    private static TDGroupItemView findItem(ViewGroup group, CharSequence title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TDGroupItemView) {
                TDGroupItemView item = (TDGroupItemView) child;
                // TextUtils.equals compares contents and treats two nulls as equal, so a null
                // title matches an item whose title is null. Items without a title view are
                // skipped.
                if (item.getTitleView() != null && TextUtils.equals(item.getTitle(), title)) {
                    return item;
                }
            } else if (child instanceof ViewGroup) {
                TDGroupItemView item = findItem((ViewGroup) child, title);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /* ---------------- 分组构建 ---------------- */

    public static Section newSection(Context context) {
        return new Section(context);
    }

    /**
     * 一组条目：可带标题，按加入顺序排列。null 条目被忽略。
     */
    public static class Section {

        private final Context context;
        private CharSequence title;
        /**
         * Items stay in the list after addTo, so the same Section can be added again or
         * reattached.
         */
        private final List<TDGroupItemView> items = new ArrayList<>();

        public Section(Context context) {
            this.context = context;
        }

        public Section setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Section addItemView(TDGroupItemView item) {
            if (item != null) {
                items.add(item);
            }
            return this;
        }

        /**
         * 加入条目并设置点击
         */
        public Section addItemView(TDGroupItemView item, View.OnClickListener listener) {
            if (item != null) {
                item.setOnClickListener(listener);
                items.add(item);
            }
            return this;
        }

        /**
         * 加入带开关的条目：点击条目切换开关，开关变化回调 listener
         */
        public Section addItemView(TDGroupItemView item, CompoundButton.OnCheckedChangeListener listener) {
            if (item != null) {
                // With no checkbox, no listener is bound but the item is still added. Tapping the
                // row toggles the box, which fires the listener through the box's own change
                // callback, so one listener covers taps on both the row and the box.
                final CheckBox checkBox = item.getCheckBox();
                if (checkBox != null) {
                    checkBox.setOnCheckedChangeListener(listener);
                    item.setOnClickListener(v -> checkBox.toggle());
                }
                items.add(item);
            }
            return this;
        }

        /**
         * 追加到分组列表末尾（有标题时先加标题）
         */
        public void addTo(TDGroupView groupView) {
            // A null or empty title adds no header. The header is created with the Section's
            // context, not the group view's context.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.group_title_color));
                int horizontal = groupView.getResources().getDimensionPixelSize(R.dimen.group_title_padding_horizontal);
                int vertical = groupView.getResources().getDimensionPixelSize(R.dimen.group_title_padding_vertical);
                titleView.setPadding(horizontal, vertical, horizontal, vertical);
                groupView.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            for (TDGroupItemView item : items) {
                // 同一个条目再次加入时先从原位置移除
                ViewParent parent = item.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(item);
                }
                // Params set earlier, such as a divider's fixed height, are kept. Otherwise the
                // item fills the width and wraps its height.
                ViewGroup.LayoutParams params = item.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                groupView.addView(item, params);
            }
        }

        /**
         * 替换分组列表的全部内容
         */
        public void attachTo(TDGroupView groupView) {
            // Removes everything first, including titles and dividers from earlier sections, and
            // then appends this section.
            groupView.removeAllViews();
            addTo(groupView);
        }
    }
}
