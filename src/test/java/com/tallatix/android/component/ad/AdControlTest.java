package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;

import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.cache.TDAdCache;
import com.tallatix.android.component.ad.sdk.config.TDAdvertType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The ad switches the server gives the signed-in user (/ci/user/adControl), loaded by the home
 * screen's side menu: which platform serves each position, and the ad-free time after a click.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControlTest extends ScreenTest {

    @Test
    public void theUsersAdControlPutsItsPositionsOnTheTdPlatform() throws Exception {
        signIn("reader01");
        UserManager user = ApplicationData.instance.getDataManager();
        TDAdCache ads = TDAdCache.getInstance();
        assertEquals(0, (int) ads.getAdvertPlatform(TDAdvertType.BOOK_INFO));

        home();
        host.runUntil(() -> ads.getAdvertPlatform(TDAdvertType.BOOK_INFO) == 1, Duration.ofSeconds(10));

        assertEquals(1, (int) ads.getAdvertPlatform(TDAdvertType.BOOK_INFO));
        assertEquals(1, (int) ads.getAdvertPlatform(TDAdvertType.READER_BOTTOM));
        assertEquals(0, (int) ads.getAdvertPlatform(TDAdvertType.BOOK_END));
        // the splash's switch is kept for the next start
        assertEquals(1, SP.INSTANCE.getIntValue("TD_ADVERT_PLATFORM_SWITCH_0"));
        assertEquals("45", user.getLimitTimeFreeCacheTime());
    }
}
