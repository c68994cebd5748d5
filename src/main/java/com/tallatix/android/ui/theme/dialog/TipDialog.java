/*
 * Fixed login help dialog. Its title and body come from string resources, and the confirm button,
 * the back key or a touch outside closes it.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;

/**
 * 登录页的说明弹窗：手机号登录与验证码的说明，点"我知道了"或返回键关闭
 */
public class TipDialog extends TransparentBaseDialog {

    public TipDialog(Context context) {
        super(context, R.style.TANUNCStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_tip_layout);
        // Width is four fifths of the screen using integer math, so 720 px gives 576. The height
        // wraps the text.
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.tip_dialog_title)).setText(R.string.login_tip_title);
        ((TextView) findViewById(R.id.tip_dialog_content)).setText(R.string.login_tip_content);
        findViewById(R.id.tip_dialog_confirm).setOnClickListener(v -> dismiss());
    }
}
