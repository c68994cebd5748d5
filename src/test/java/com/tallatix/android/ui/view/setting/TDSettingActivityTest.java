package com.tallatix.android.ui.view.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.toutouyuedu.R;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.widget.groupview.TDGroupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The settings screen's update check: the server's answer reaches the user.
 */
@RunWith(RobolectricTestRunner.class)
public class TDSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private String mChannel;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ApiClient.getInstance().rebuild();
        mChannel = ApplicationData.channel;
    }

    @After
    public void tearDown() {
        ApplicationData.channel = mChannel;
        host.close();
    }

    @Test
    public void updateCheckOfAnUnknownChannelShowsTheServersRefusal() throws Exception {
        ApplicationData.channel = "huawei"; // a build of a channel the server has no version for
        TDSettingActivity settings = Robolectric.buildActivity(TDSettingActivity.class).setup().get();

        ((TDGroupView) settings.findViewById(R.id.group_view)).findItemByTitle("检查更新").performClick();
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(10));

        assertEquals("未知渠道", ShadowToast.getTextOfLatestToast());
    }
}
