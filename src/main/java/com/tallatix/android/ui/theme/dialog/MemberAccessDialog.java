/*
 * Shows a centered card, four fifths of the screen wide, that closes through its own close button.
 * show and onStart follow the same steps as ReaderDialog. The window is added non-focusable and
 * then made focusable again. Once the dialog starts, the status bar flags are set from the reading
 * activity's settings when the context is a BookActivity.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.cardview.widget.CardView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.ui.view.reader.BookActivity;

public class MemberAccessDialog extends TransparentBaseDialog {

    protected Context context;

    public MemberAccessDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_access_dialog);

        //低版本系统上调整卡片内边距
        CardView successCard = findViewById(R.id.member_success_card);
        // On systems older than Lollipop, the card's content padding is set to negative values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            successCard.setContentPadding(-4, -4, -4, -4);
        }

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is truncated integer math. For example, a 1080 px wide screen gives 1080 * 4 /
        // 5 = 864 px, and the height wraps the card.
        window.setLayout(ScreenUtils.getScreenWidth() * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(lp);

        findViewById(R.id.member_access_close).setOnClickListener(v -> dismiss());
    }

    /**
     * 显示对话框之前设置窗口不可获取焦点
     */
    @Override
    public void show() {
        // The flag is set only for the super.show() call that adds the window. Clearing it right
        // afterwards lets the dialog take touch and key input normally.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // 清除不可获取焦点标志位
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 对话框拉起之后根据状态栏显示隐藏的情况设置UI标志位
     */
    @Override
    protected void onStart() {
        super.onStart();
        applyStatusBar();
    }

    private void applyStatusBar() {
        // If the reader shows its status bar, the flags go to the activity's window with true.
        // Otherwise they go to this dialog's window with false. Contexts that are not a
        // BookActivity are left alone.
        if (context != null && context instanceof BookActivity) {
            BookActivity bookActivity = (BookActivity) context;
            if (bookActivity.getBookSettings().isStatebar()) {
                CommonUtils.setStatusBarFlags(bookActivity.getWindow(), true);
            } else {
                CommonUtils.setStatusBarFlags(getWindow(), false);
            }
        }
    }
}
