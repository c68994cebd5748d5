/*
 * Sends clicks through the ClickRouter singleton, each built as an AdClickInfo from a JSON
 * literal. Each test checks the intent that was started, any dialog or toast, and how often the
 * click callback ran. The click helper idles the main looper so posted work finishes, then takes
 * the next started intent, or null if none was started.
 */
package com.dordevel.ffadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dordevel.ffadsdk.AdViews.Activity.FFWebActivity;
import com.dordevel.ffadsdk.Common.info.AdClickInfo;
import com.dordevel.ffadsdk.Common.jump.ClickRouter;
import com.tallatix.android.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * An ad click routed by its click type: 1 the landing page (in the SDK's web page, or the system
 * browser when the ad asks for it), 2 the app download (confirmed first off Wi-Fi), 3 the deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickRouterTest {

    private TestHost host;
    private Activity page;
    /**
     * JUnit creates a new instance for each test, so this count starts at zero in every test and
     * adds up across the clicks within one test.
     */
    private int listenerCalls;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Intent click(String json) throws Exception {
        ClickRouter.getInstance().handleClick(page, new AdClickInfo(new JSONObject(json)), v -> listenerCalls++);
        ShadowLooper.idleMainLooper();
        // Taking the intent removes it, so a second click in the same test reads only its own
        // intent.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void landingPageOpensInTheSdksPageOrTheBrowser() throws Exception {
        Intent inApp = click("{\"type\":1,\"clickthrough\":\"http://127.0.0.1/android/adLanding/1\"}");
        assertEquals(FFWebActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("http://127.0.0.1/android/adLanding/1", inApp.getStringExtra("jumpUrl"));

        // Setting browertype to browser turns the same type 1 click into an ACTION_VIEW intent on
        // the URL; the count reaches 2, one per click.
        Intent browser = click("{\"type\":1,\"browertype\":\"browser\",\"clickthrough\":\"http://127.0.0.1/android/adLanding/2\"}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/android/adLanding/2", browser.getDataString());
        assertEquals(2, listenerCalls);
    }

    @Test
    public void downloadOffWifiAsksFirst() throws Exception {
        // A download click starts no activity. The dialog must be showing, and the callback must
        // not run until the dialog's OK button is pressed.
        assertNull(click("{\"type\":2,\"downurl\":\"" + host.baseUrl + "/download/game.apk\",\"appname\":\"游戏\"}"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(0, listenerCalls);

        confirm.findViewById(R.id.dialog_ok).performClick();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, listenerCalls);
    }

    @Test
    public void deepLinkOpensTheApp() throws Exception {
        // When both deeplink and clickthrough are present, the intent must carry the deeplink.
        Intent deepLink = click("{\"type\":3,\"deeplink\":\"toutouread://book/1001\",\"clickthrough\":\"http://127.0.0.1/android/adLanding/3\"}");
        assertEquals(Intent.ACTION_VIEW, deepLink.getAction());
        assertEquals("toutouread://book/1001", deepLink.getDataString());
        assertEquals(1, listenerCalls);
    }
}
