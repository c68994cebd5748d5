/*
 * Shows an invitation to comment after a reward. The message includes the reward text when one is
 * given and falls back to a default line when it is empty. The go button dismisses and then passes
 * url and type to the activity's openBrowser, while the later button or the back key only
 * dismisses. All values arrive through the constructor and are read once, in onCreate.
 */
package com.tallatix.android.ui.theme.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * 打赏成功后的评论邀请框：显示打赏内容，"去评论"在内置浏览器打开评论页 url
 * （type 作为浏览器的打开选项），"以后再说"或返回键关闭。
 */
public class RewardCommentDialog extends TransparentBaseDialog {

    private final BaseActivity activity;
    private final String reward;
    private final String url;
    private final int type;

    public RewardCommentDialog(BaseActivity activity, String reward, String url, int type) {
        super(activity, R.style.TANUNCStyle);
        this.activity = activity;
        this.reward = reward;
        this.url = url;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_confirm_layout);
        // Width is four fifths of the screen using integer math, so 1080 px gives 864. The height
        // wraps the content.
        getWindow().setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.confirm_dialog_title)).setText(R.string.reward_comment_title);
        ((TextView) findViewById(R.id.confirm_dialog_message)).setText(TextUtils.isEmpty(reward)
                ? getContext().getString(R.string.reward_comment_message_default)
                : getContext().getString(R.string.reward_comment_message, reward));
        TextView positive = (TextView) findViewById(R.id.confirm_dialog_positive);
        TextView negative = (TextView) findViewById(R.id.confirm_dialog_negative);
        positive.setText(R.string.reward_comment_go);
        negative.setText(R.string.reward_comment_later);
        // 没有评论页地址时只保留关闭按钮
        if (TextUtils.isEmpty(url)) {
            // The click listener below is still attached, but a GONE view cannot be clicked, so
            // openBrowser is never reached with an empty url.
            positive.setVisibility(android.view.View.GONE);
        }
        positive.setOnClickListener(v -> {
            // Dismissing first means the dialog is already closing when the browser call is made.
            dismiss();
            activity.openBrowser(url, type);
        });
        negative.setOnClickListener(v -> dismiss());
    }
}
