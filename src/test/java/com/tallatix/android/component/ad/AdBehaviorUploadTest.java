package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tallatix.android.TestHost;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehavior;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehaviorManager;
import com.tallatix.android.component.manager.ComponentManager;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.GZIPInputStream;

/**
 * The ad behaviour log: events the app buffered and wrote to its daily file on exit are archived
 * (tar + gzip) and uploaded to the TD ad server by the next start of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBehaviorUploadTest {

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
        // a new process has no upload in flight: drop one an earlier test started and never saw answered
        java.lang.reflect.Field task = TDAdvertBehaviorManager.class.getDeclaredField("mCompressUploadTask");
        task.setAccessible(true);
        task.set(TDAdvertBehaviorManager.INSTANCE, null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    @Test
    public void theNextStartUploadsTheArchivedLogOfTheLastRun() throws Exception {
        // the last run: the splash ad skipped, then the app left (ActivityStack's exit)
        TDAdvertBehavior.INSTANCE.skip("65", 3, 0, "9101", "9001", 0, "1");
        TDAdvertBehaviorManager.INSTANCE.saveBehaviorBeforeExit();

        controller = Robolectric.buildActivity(TDMainActivity.class, new Intent(app, TDMainActivity.class)).setup();
        host.runUntil(() -> !host.server.ads.uploads().isEmpty(), Duration.ofSeconds(20));

        assertEquals("archives uploaded", 1, host.server.ads.uploads().size());
        String log = tarText(gunzip(host.server.ads.uploads().get(0)));
        assertTrue(log, log.contains("_skip_65_9101_9001_1]"));
        host.runUntil(() -> !PreferenceUtils.getString("tdlastUploadLogDate", "").isEmpty(), Duration.ofSeconds(5));
        assertTrue("upload not recorded", !PreferenceUtils.getString("tdlastUploadLogDate", "").isEmpty());
    }

    private static byte[] gunzip(byte[] gz) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return in.readAllBytes();
        }
    }

    /** the contents of all files of a tar archive, one after another */
    private static String tarText(byte[] tar) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int at = 0; at + 512 <= tar.length && tar[at] != 0; ) {
            long size = Long.parseLong(new String(tar, at + 124, 12, StandardCharsets.US_ASCII).trim().replace("\0", ""), 8);
            text.write(tar, at + 512, (int) size);
            at += 512 + (size + 511) / 512 * 512;
        }
        return text.toString(StandardCharsets.UTF_8);
    }
}
