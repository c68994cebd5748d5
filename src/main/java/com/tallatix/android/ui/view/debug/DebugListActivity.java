/*
 * Debug page that picks one of three debug fragments and a matching toolbar title from the int
 * type it is given. ARouter injects type from the intent, initToolbar finds the toolbar and
 * showFragment then uses both, so this order in onCreate is required. A type of 1 shows device
 * info, 2 the internal browser test and 3 the ad config.
 */
package com.tallatix.android.ui.view.debug;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.debug.advert.AdvertInfoFragment;
import com.tallatix.android.ui.view.debug.advert.DeviceInfoFragment;
import com.tallatix.android.ui.view.debug.advert.InternalBrowserFragmentFactory;
import com.tallatix.android.ui.widget.TDToolbarView;

/**
 * 类描述：调试模式-列表页
 *
 */
@Route(path = "/activity/debug_list")
public class DebugListActivity extends BaseActivity {
    @Autowired
    public int type;
    public static final int TYPE_DEVICE_INFO = 1;
    public static final int TYPE_INTERNAL_BROWSER = 2;
    public static final int TYPE_AD_CONFIG = 3;
    private TDToolbarView toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        //使用ARouter注入参数
        ARouter.getInstance().inject(this);

        // The toolbar has to be found before showFragment sets its title.
        initToolbar();

        showFragment();
    }

    private void initToolbar() {
        toolbar = (TDToolbarView) findViewById(R.id.toolbar);
    }

    private void showFragment() {
        Fragment debugFragment = null;
        if (type == TYPE_DEVICE_INFO) {
            debugFragment = DeviceInfoFragment.newInstance();
            toolbar.setTitle("设备信息");
        } else if (type == TYPE_INTERNAL_BROWSER) {
            debugFragment = InternalBrowserFragmentFactory.Companion.newInstance();
            toolbar.setTitle("内部浏览器测试");
        } else if (type == TYPE_AD_CONFIG) {
            debugFragment = AdvertInfoFragment.Companion.newInstance();
            toolbar.setTitle("广告配置信息");
        }

        // For an unknown type, nothing is committed, so the container stays empty and the toolbar
        // keeps its default title.
        if (debugFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_root, debugFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }
}
