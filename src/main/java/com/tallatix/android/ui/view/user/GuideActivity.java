/*
 * Lets a new user pick a reading channel on first launch and saves the choice through
 * ReadingPreferenceManager. When the page was opened from the loading screen, it then starts the
 * main screen with the guide animation. Any other caller simply gets back to the previous screen
 * when this page finishes.
 */
package com.tallatix.android.ui.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * 首次启动的阅读偏好选择：男生(0)、女生(3)、出版(5)。
 * 选择后存为阅读偏好（isReadingPreference，登录用户另存 readLike）；
 * 从启动页进入（from=1）时随后打开主页
 */
public class GuideActivity extends BaseActivity {

    public static final int FROM_LOADING = 1;

    private static final int READ_LIKE_MALE = 0;
    private static final int READ_LIKE_FEMALE = 3;
    private static final int READ_LIKE_PUBLISH = 5;

    private int mFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 首次启动时主页还不存在，不能让基类转去主页
        isCheckTDMainValid = false;
        // Turning off the default transition happens before super.onCreate, so the setting is in
        // place before the base class's onCreate runs.
        setUseDefaultTransition(false);
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_guide);
        // A missing intent or a missing extra gives 0, which means no main screen is opened after
        // the choice.
        mFrom = getIntent() != null ? getIntent().getIntExtra("from", 0) : 0;

        findViewById(R.id.guide_male).setOnClickListener(this);
        findViewById(R.id.guide_female).setOnClickListener(this);
        findViewById(R.id.guide_publish).setOnClickListener(this);
    }

    /**
     * 300 ms 内的重复点击不处理（见 BaseActivity.onClick）
     */
    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.guide_male:
                choose(READ_LIKE_MALE);
                break;
            case R.id.guide_female:
                choose(READ_LIKE_FEMALE);
                break;
            case R.id.guide_publish:
                choose(READ_LIKE_PUBLISH);
                break;
            default:
                break;
        }
    }

    private void choose(int readLike) {
        // The preference is saved before navigating, so the main screen reads the new channel when
        // it starts.
        ReadingPreferenceManager.getInstance().saveReadLike(readLike);
        if (mFrom == FROM_LOADING) {
            startActivity(new Intent(this, TDMainActivity.class));
            overridePendingTransition(R.anim.anim_guide_popup_enter, R.anim.anim_guide_popup_exit);
        }
        // Finishes in every case, leaving only the main screen when it was started.
        finish();
    }
}
