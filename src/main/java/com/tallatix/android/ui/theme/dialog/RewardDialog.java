/*
 * Tip dialog whose body text can be supplied at any time. setContent stores the text and also
 * writes it to the view once onCreate has found that view, and onCreate applies any text stored
 * earlier. The single button and the back key both dismiss it.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;

/**
 * 会员奖励提示窗：显示服务端给出的奖励内容，按钮或返回键关闭。
 * setContent 在 show 之前或之后调用都会生效。
 */
public class RewardDialog extends TransparentBaseDialog {

    private String content;
    /**
     * Stays null until onCreate runs, which lets setContent tell whether the view exists yet.
     */
    private TextView contentView;

    public RewardDialog(Context context) {
        super(context, R.style.TANUNCStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_tip_layout);
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tip_dialog_title)).setText(R.string.reward_dialog_title);
        contentView = (TextView) findViewById(R.id.tip_dialog_content);
        findViewById(R.id.tip_dialog_confirm).setOnClickListener(v -> dismiss());
        // When setContent was never called, this check leaves the layout's own text in place.
        if (content != null) {
            contentView.setText(content);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
