/*
 * Opens PopBrowserActivity on a book page served by the host, routes a tdaction share link against
 * it, and checks the ShareDialog's channel buttons, the toast and the JavaScript call made back
 * into the page's WebView. The same link is routed twice, first with no QQ package installed and
 * then after installing one, so the two toasts show two outcomes. setUp starts the host and the
 * router. tearDown destroys the one activity controller, so a test must assign controller before
 * it ends.
 */
package com.tallatix.android.component.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.TestHost;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * The share dialog a page opens with its share link: the channels the page allows, and the page
 * told how the share ended. The Umeng stand-in shares nothing (no client app can take the share
 * here), so a share never succeeds and the share reward task, which follows a success only, is
 * not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private ActivityController<PopBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        // The router is initialized here so that UrlRouter.routeUrl in the test can route links.
        ComponentManager.getInstance().init();
        // tearDown sets the flag back to true before it destroys the activity.
        TDMainActivity.isAlive = false; // the main screen is up under the others
    }

    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
        controller.pause().stop().destroy();
        host.close();
    }

    @Test
    public void aPageShareShowsTheChannelsItAllowsAndTellsThePageHowTheShareEnded() throws Exception {
        String pageUrl = host.baseUrl + "/android/bookInfo/?bookId=1004";
        controller = Robolectric.buildActivity(PopBrowserActivity.class,
                new Intent(app, PopBrowserActivity.class).putExtra("url", pageUrl)).setup();
        PopBrowserActivity page = controller.get();
        // One second of timers lets the page load before its WebView is looked up.
        host.runTimers(Duration.ofSeconds(1));
        // The share result is checked on this WebView's last loaded URL, so it must be the page's
        // own view.
        WebView web = ScreenTest.webViewIn(page.getWindow().getDecorView());
        String link = "tdaction://app.example/action/share?title=" + URLEncoder.encode("花开半夏", "UTF-8")
                + "&content=" + URLEncoder.encode("夏天的故事", "UTF-8") + "&url=" + URLEncoder.encode(pageUrl, "UTF-8")
                + "&options=40&from=0&mediaType=0"; // 40: no Weibo, no WeChat friends

        // The page is the context handed to the router, so it is the page that gets the result
        // back.
        UrlRouter.routeUrl(link, page);
        host.runTimers(Duration.ofMillis(300));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_qq_friend).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_qq_zone).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.hare_wx_circle).getVisibility());
        // With options=40, the sina and wx-friend buttons are gone while the other three stay
        // visible.
        assertEquals(View.GONE, share.findViewById(R.id.share_sina).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_wx_friend).getVisibility());

        // With no client package, the share fails at once: the dialog closes, a failure toast
        // shows and the page is called with shareFinish(0).
        share.findViewById(R.id.share_qq_friend).performClick(); // QQ is not installed
        host.runTimers(Duration.ofMillis(300));
        assertFalse(share.isShowing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:shareFinish(0);", shadowOf(web).getLastLoadedUrl());

        // A package installed under that name in the shadow package manager is enough for the
        // channel to count as available.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        UrlRouter.routeUrl(link, page);
        host.runTimers(Duration.ofMillis(300));
        // Routing again shows a new dialog, so the button is looked up on the latest dialog and
        // not on share.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq_friend).performClick();
        host.runTimers(Duration.ofMillis(300));
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast()); // the share went to QQ and came back
    }
}
