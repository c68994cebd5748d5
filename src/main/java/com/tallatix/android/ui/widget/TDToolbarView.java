/*
 * Builds a title bar from an inflated layout plus styled attributes, then routes three click
 * targets: back, close and menu. Back and close find the hosting Activity by unwrapping the view's
 * Context, because the view may have been created with a wrapped context. A menu click is passed
 * to the last listener that was set, or ignored when none is set. The other setters change the
 * inflated child views directly.
 */
package com.tallatix.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * 通用标题栏：左侧返回（和可选的关闭），中间标题，右侧菜单。
 * 返回交给所在页面的 onClickBack（BaseActivity）或 onBackPressed；关闭结束页面；
 * 菜单点击交给 {@link #setToolbarListener(View.OnClickListener)} 设置的监听（id 为 toolbar_menu）。
 */
public class TDToolbarView extends RelativeLayout {

    private ImageView backView;
    private TextView closeView;
    private TextView titleView;
    private TextView menuView;

    private View.OnClickListener toolbarListener;

    public TDToolbarView(Context context) {
        this(context, null);
    }

    public TDToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, so the toolbar_* ids below must exist in
        // view_td_toolbar.
        LayoutInflater.from(context).inflate(R.layout.view_td_toolbar, this, true);
        backView = findViewById(R.id.toolbar_back);
        closeView = findViewById(R.id.toolbar_close);
        titleView = findViewById(R.id.toolbar_title);
        menuView = findViewById(R.id.toolbar_menu);

        // Attributes missing from XML come back null. The TypedArray is recycled as soon as the
        // values have been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TDToolbarView, defStyleAttr, 0);
        CharSequence title = a.getText(R.styleable.TDToolbarView_tdToolbarTitle);
        CharSequence menuText = a.getText(R.styleable.TDToolbarView_tdToolbarMenuText);
        Drawable menuIcon = a.getDrawable(R.styleable.TDToolbarView_tdToolbarMenuIcon);
        Drawable backIcon = a.getDrawable(R.styleable.TDToolbarView_tdToolbarBackIcon);
        a.recycle();

        // A missing title attribute sets null, which shows as empty text.
        titleView.setText(title);
        if (backIcon != null) {
            backView.setImageDrawable(backIcon);
        }
        // The menu shows when it has text or an icon. The icon is drawn to the left of any text at
        // its intrinsic size. With neither, the menu is gone.
        if (!TextUtils.isEmpty(menuText) || menuIcon != null) {
            menuView.setText(menuText);
            menuView.setCompoundDrawablesWithIntrinsicBounds(menuIcon, null, null, null);
            menuView.setVisibility(VISIBLE);
        } else {
            menuView.setVisibility(GONE);
        }

        backView.setOnClickListener(this::onBackClick);
        closeView.setOnClickListener(this::onCloseClick);
        menuView.setOnClickListener(this::onMenuClick);
    }

    /**
     * Walks the getBaseContext chain until it finds an Activity. For example, a
     * ContextThemeWrapper around an Activity yields that Activity. When the chain ends at a
     * non-wrapper, the result is null.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void onBackClick(View v) {
        Activity activity = findActivity();
        // A BaseActivity receives the clicked view. Other activities get the standard back
        // handling, and with no activity nothing happens.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onClickBack(v);
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    private void onCloseClick(View v) {
        Activity activity = findActivity();
        if (activity != null) {
            // Ends the page directly, without going through back handling.
            activity.finish();
        }
    }

    private void onMenuClick(View v) {
        // While the menu is disabled it produces no clicks, so this is reached only when it is
        // enabled.
        if (toolbarListener != null) {
            toolbarListener.onClick(v);
        }
    }

    /**
     * 菜单（以及其他可点击项）的点击监听，收到的 View 的 id 为 toolbar_menu
     */
    public void setToolbarListener(View.OnClickListener listener) {
        this.toolbarListener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleText(CharSequence title) {
        // Same as setTitle.
        setTitle(title);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBackIcon(int resId) {
        backView.setImageResource(resId);
    }

    public void setCloseVisibility(int visibility) {
        closeView.setVisibility(visibility);
    }

    /**
     * 菜单可点与否，不可点时变灰
     */
    public void setMenuEnabled(boolean enabled) {
        menuView.setEnabled(enabled);
        // The 0.4 alpha only dims the menu. Clicks are blocked by setEnabled.
        menuView.setAlpha(enabled ? 1f : 0.4f);
    }
}
