/*
 * Debug screen that, once its layout is set, shows a single DebugFragment in the fragment_root
 * container. The back button simply finishes the activity.
 */
package com.tallatix.android.ui.view.debug;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.debug.advert.DebugFragment;

/**
 * 类描述：调试模式页面
 *
 */
@Route(path = "/activity/debug")
public class DebugActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        replaceToDeviceInfo();
    }

    private void replaceToDeviceInfo() {
        // replace rather than add, so anything already in fragment_root is swapped out. On
        // recreation, a new fragment is created and committed again.
        Fragment deviceInfoFragment = DebugFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_root, deviceInfoFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onClickBack(View v) {
        finish();
    }
}
