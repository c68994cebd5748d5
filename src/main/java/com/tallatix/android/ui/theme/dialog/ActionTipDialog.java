/*
 * Shows a tip dialog whose title, body and button text are kept in fields and copied to the views
 * by bindValues(). Before onCreate the views are null and bindValues() returns early; onCreate
 * then binds whatever was stored. Setters called while the dialog is showing update it at once.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;

/**
 * 由动作链接给出标题、内容和按钮文字的提示窗，按钮或返回键关闭。
 * 文字可在显示前后设置；空标题隐藏标题，空按钮文字保留"我知道了"。
 */
public class ActionTipDialog extends TransparentBaseDialog {

    private String titleText;
    private String content;
    private String confirmText;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;

    public ActionTipDialog(Context context) {
        super(context, R.style.TANUNCStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_tip_layout);
        // Width is four fifths of the screen width, e.g. 1080 px gives 864 px; height wraps the
        // content.
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        titleView = findViewById(R.id.tip_dialog_title);
        contentView = findViewById(R.id.tip_dialog_content);
        confirmView = findViewById(R.id.tip_dialog_confirm);
        confirmView.setOnClickListener(v -> dismiss());
        bindValues();
    }

    private void bindValues() {
        if (titleView == null) {
            return;
        }
        titleView.setText(titleText);
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        // An empty or null confirm text leaves the layout's own button label in place.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
    }

    public void setTitleText(String title) {
        this.titleText = title;
        bindValues();
    }

    public void setContent(String content) {
        this.content = content;
        bindValues();
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        bindValues();
    }
}
