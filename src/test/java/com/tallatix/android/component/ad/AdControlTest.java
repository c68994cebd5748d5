package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.cache.TDAdCache;
import com.tallatix.android.component.ad.sdk.config.TDAdvertType;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.ui.view.TDMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The ad switches the server gives the signed-in user (/ci/user/adControl), loaded by the home
 * screen's side menu: which platform serves each position, and the ad-free time after a click.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControlTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<TDMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ApiClient.getInstance().rebuild();
        ComponentManager.getInstance().init();
        PreferenceUtils.putInt("isReadingPreference", 0);
        PreferenceUtils.putBoolean("isInitBookShelf", true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    @Test
    public void theUsersAdControlPutsItsPositionsOnTheTdPlatform() throws Exception {
        UserManager user = ApplicationData.instance.getDataManager();
        UserInfo account = new UserInfo();
        account.setUsername("reader01");
        account.setSessionId(host.server.openSession("reader01"));
        user.saveUserInfo(account);
        user.setLogin(true);
        TDAdCache ads = TDAdCache.getInstance();
        assertEquals(0, (int) ads.getAdvertPlatform(TDAdvertType.BOOK_INFO));

        controller = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
        host.runUntil(() -> ads.getAdvertPlatform(TDAdvertType.BOOK_INFO) == 1, Duration.ofSeconds(10));

        assertEquals(1, (int) ads.getAdvertPlatform(TDAdvertType.BOOK_INFO));
        assertEquals(1, (int) ads.getAdvertPlatform(TDAdvertType.READER_BOTTOM));
        assertEquals(0, (int) ads.getAdvertPlatform(TDAdvertType.BOOK_END));
        // the splash's switch is kept for the next start
        assertEquals(1, SP.INSTANCE.getIntValue("TD_ADVERT_PLATFORM_SWITCH_0"));
        assertEquals("45", user.getLimitTimeFreeCacheTime());
    }
}
