package com.tallatix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehavior;
import com.tallatix.android.component.ad.sdk.behavior.TDAdvertBehaviorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
public class AdBehaviorUploadTest extends ScreenTest {

    @Before
    public void setUp() throws Exception {
        // a new process has no upload in flight: drop one an earlier test started and never saw answered
        java.lang.reflect.Field task = TDAdvertBehaviorManager.class.getDeclaredField("mCompressUploadTask");
        task.setAccessible(true);
        task.set(TDAdvertBehaviorManager.INSTANCE, null);
    }

    @Test
    public void theNextStartUploadsTheArchivedLogOfTheLastRun() throws Exception {
        // the last run: the splash ad skipped, then the app left (ActivityStack's exit)
        TDAdvertBehavior.INSTANCE.skip("65", 3, 0, "9101", "9001", 0, "1");
        TDAdvertBehaviorManager.INSTANCE.saveBehaviorBeforeExit();

        home();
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
