/*
 * Shows the result of a new-user privilege grant, with a title chosen by the register extra. On
 * opening, it asks the data manager to refresh user info so the granted privileges appear
 * elsewhere. The confirm button switches the main screen to the book store tab and closes this
 * page; the close button only closes it.
 */
package com.tallatix.android.ui.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * 新用户特权领取结果页（透明浮层，无转场动画）：register 为 true 时是注册后发放。
 * “去看看”回到主页书城，关闭只关本页
 */
public class NewUserPrivilegeResultActivity extends BaseActivity {

    public static final String EXTRA_REGISTER = "register";

    /**
     * 主页书城 tab
     */
    private static final int TAB_BOOK_STORE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the page opens without the default animation.
        setUseDefaultTransition(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_privilege_result);
        // A missing intent or extra means false, which selects the plain title.
        boolean register = getIntent() != null && getIntent().getBooleanExtra(EXTRA_REGISTER, false);
        TextView title = findViewById(R.id.privilege_result_title);
        title.setText(register ? R.string.component_new_user_privilege_title_register : R.string.component_new_user_privilege_title);
        findViewById(R.id.privilege_result_confirm).setOnClickListener(this);
        findViewById(R.id.privilege_result_close).setOnClickListener(this);
        // 特权已发放，刷新会员等用户信息
        ApplicationData.instance.getDataManager().refreshUserInfo();
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.privilege_result_confirm:
                // The tab is selected on the existing main screen before this page finishes, so
                // the store tab is showing once this page closes.
                ActivityStack.getInstance().selectMainTab(TAB_BOOK_STORE);
                finish();
                break;
            case R.id.privilege_result_close:
                finish();
                break;
            default:
                break;
        }
    }
}
