/*
 * Opens the About page and the debug screens over the home screen and checks what each control
 * starts or stores. This covers the mail and dial intents and the clipboard copy, the network
 * debug page reached by three version taps, the debug list reached by three logo taps only once
 * debugEnabled is set, and the debug panel's IP check and device info list. setUp drains what the
 * home screen started, so each later read of the next started activity sees only the test's own
 * screens, and tearDown resets the static debug flag.
 */
package com.tallatix.android.ui.view.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.ui.view.setting.AboutActivity;
import com.tallatix.android.ui.widget.groupview.TDGroupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The About page's contacts, and the hidden debug screens: the About page's quick taps open the network debug page (and, in debug
 * mode, the debug list); the debug panel keeps a valid virtual IP and opens the device info list.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest extends ScreenTest {

    @Before
    public void setUp() {
        // the screens are opened over the home screen
        home();
        // Each call takes one recorded intent off the queue, so the empty loop runs until none are
        // left.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home screen opened on its own
        }
    }

    @After
    public void tearDown() {
        ApplicationData.debugEnabled = false;
    }

    /**
     * Starts a screen with a plain intent and no extras.
     */
    private <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    @Test
    public void aboutContactsOpenMailAndDialAndCopyTheServiceIds() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        about.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@app.example", mail.getDataString());
        Thread.sleep(1100); // the screen takes one start a second
        about.findViewById(R.id.phoneNumber).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        about.findViewById(R.id.customerServiceContentQQ).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copied text must equal the text shown in the same view.
        assertEquals(((TextView) about.findViewById(R.id.customerServiceContentQQ)).getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutVersionTapsOpenTheNetworkDebugPageWhichPingsTheApiHost() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        // Three quick taps on the version open the network debug page.
        for (int i = 0; i < 3; i++) {
            about.findViewById(R.id.appVersion).performClick();
        }
        Intent webwork = nextStarted();
        assertEquals(WebworkDebugActivity.class.getName(), webwork.getComponent().getClassName());

        WebworkDebugActivity page = start(WebworkDebugActivity.class, webwork);
        ListView hosts = page.findViewById(R.id.webworkdebug_mainhost_list);
        // Polls until the first host row's state reads "200".
        host.runUntil(() -> "200".equals(state(hosts)), Duration.ofSeconds(10));
        String apiHost = host.baseUrl.substring("http://".length());
        assertTrue(((TextView) hosts.getAdapter().getView(0, null, hosts)
                .findViewById(R.id.tv_webworkdebug_mainhost)).getText().toString().startsWith(apiHost));
        assertEquals("200", state(hosts));
    }

    /**
     * Returns null while the adapter is empty so polling never indexes a missing row; otherwise it
     * builds row 0's view from the adapter and reads its state text.
     */
    private static String state(ListView hosts) {
        if (hosts.getAdapter().getCount() == 0) {
            return null;
        }
        return ((TextView) hosts.getAdapter().getView(0, null, hosts)
                .findViewById(R.id.tv_webworkdebug_mainhost_state)).getText().toString();
    }

    @Test
    public void aboutLogoTapsOpenTheDebugListOnlyInDebugMode() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        for (int i = 0; i < 3; i++) {
            about.findViewById(R.id.appLogo).performClick();
        }
        // Before debug mode is on, the logo taps start nothing.
        assertNull(nextStarted());

        ApplicationData.debugEnabled = true; // the reader turns it on with its status bar hidden
        for (int i = 0; i < 3; i++) {
            about.findViewById(R.id.appLogo).performClick();
        }
        Intent list = nextStarted();
        assertNotNull("the debug list was not opened", list);
        assertEquals(DebugListActivity.class.getName(), list.getComponent().getClassName());
        // The debug list is opened with 2 as its type extra.
        assertEquals(2, list.getIntExtra("type", 0));
    }

    @Test
    public void debugPanelKeepsAValidVirtualIpAndOpensTheDeviceInfo() throws Exception {
        DebugActivity panel = start(DebugActivity.class);
        panel.findViewById(R.id.toggle_change_ip).performClick();
        EditText ip = panel.findViewById(R.id.edit_change_ip);
        // An address with three parts is rejected: a toast is shown and no IP is stored.
        ip.setText("10.0.2");
        panel.findViewById(R.id.change_ip).performClick();
        assertEquals("请输入合法IP", ShadowToast.getTextOfLatestToast());
        assertEquals("", SP.INSTANCE.getStringValue("debug_user_vm_ip"));
        ip.setText("10.0.2.2");
        panel.findViewById(R.id.change_ip).performClick();
        // A valid address is stored with its flag set, and the panel then finishes.
        assertEquals("10.0.2.2", SP.INSTANCE.getStringValue("debug_user_vm_ip"));
        assertTrue(SP.INSTANCE.getBooleanValue("debug_is_user_vm_ip"));
        assertTrue(panel.isFinishing());

        // A new panel is opened because the first one has finished.
        DebugActivity again = start(DebugActivity.class);
        again.findViewById(R.id.show_device_info).performClick();
        Intent list = nextStarted();
        assertNotNull("the device info was not opened", list);
        assertEquals(DebugListActivity.class.getName(), list.getComponent().getClassName());
        DebugListActivity info = start(DebugListActivity.class, list);
        assertEquals("设备信息", ((TextView) info.findViewById(R.id.toolbar_title)).getText().toString());
        TDGroupView appGroup = info.findViewById(R.id.group_view_app);
        // The app group's version name row shows 6.35.
        assertEquals("6.35", appGroup.findItemByTitle("应用版本名称").getSubTitle().toString());
    }
}
