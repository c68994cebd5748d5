/*
 * Checks that FontManager.setFontList matches server list entries against the saved font table by
 * font id. When a matching record exists, it copies that record's file path and download task id
 * onto the passed model objects.
 */
package com.tallatix.android.common.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tallatix.android.common.database.ormlite.cache.SettingFontDao;
import com.tallatix.android.common.database.ormlite.table.SettingFontModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    /**
     * Builds an entry as the server list gives it, with an id, name and url but no path or task.
     */
    private static SettingFontModel font(int id) {
        SettingFontModel font = new SettingFontModel();
        font.setFontId(id);
        font.setName("字体" + id);
        font.setUrl("/font/" + id + ".ttf");
        return font;
    }

    /**
     * FontListAdapter records a download in the font table; when the list comes from the server
     * again, a font whose file is there carries its path and download task.
     */
    @Test
    public void aDownloadedFontKeepsItsFileWhenTheListIsReloaded() throws Exception {
        // A real file with a few bytes stands in for a finished download, since the path saved for
        // font 7 must point at an existing file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "7.ttf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        SettingFontModel downloaded = font(7);
        downloaded.setPath(file.getPath());
        int taskId = new SettingFontDao().saveWithDownloadTask(downloaded).getTaskId();

        SettingFontModel seven = font(7);
        SettingFontModel eight = font(8);
        // The models are filled in place: font 7 picks up the saved path and task id, and font 8,
        // which has no record, keeps a null path.
        FontManager.getInstance().setFontList(Arrays.asList(seven, eight));
        assertEquals(file.getPath(), seven.getPath());
        assertEquals(taskId, seven.getTaskId());
        assertNull(eight.getPath());
    }
}
