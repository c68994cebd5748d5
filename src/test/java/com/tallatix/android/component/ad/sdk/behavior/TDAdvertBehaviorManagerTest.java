/*
 * Posts five behaviour lines and checks that they appear in today's log file without any explicit
 * save, because the fifth line flushed the buffer.
 */
package com.tallatix.android.component.ad.sdk.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DeviceUtil;
import com.tallatix.android.config.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The ad behaviour log: buffered lines land in the file of their day.
 */
@RunWith(RobolectricTestRunner.class)
public class TDAdvertBehaviorManagerTest {

    @Test
    public void fifthLineFlushesTheBufferIntoTheFileNamedByTheDate() throws Exception {
        // Today's date and the device suffix name the file the flush writes to.
        File log = new File(ChapterFileUtils.getDirectory(StoragePaths.baseDir) + "advert_behavior",
                CommonUtils.getTodayDate() + "_" + DeviceUtil.getLogFileSuffix());
        // lines an earlier test of this JVM left buffered are written out first
        TDAdvertBehaviorManager.INSTANCE.saveBehavior(false, false);
        // The leftover file is removed so that the line count covers only this test.
        log.delete();
        for (int i = 1; i <= 5; i++) {
            TDAdvertBehaviorUtils.postLocalBehavior("splash_show_" + i);
        }

        assertTrue(log.getPath(), log.isFile());
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // One line per posted event, with each name kept in square brackets.
        assertEquals(5, text.split("\n").length);
        assertTrue(text, text.contains("[splash_show_1]") && text.contains("[splash_show_5]"));
    }
}
