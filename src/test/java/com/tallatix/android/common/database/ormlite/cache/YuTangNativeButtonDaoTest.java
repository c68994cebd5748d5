/*
 * Checks that YuTangNativeButtonDao.replaceAll swaps the whole stored button list for a new one.
 */
package com.tallatix.android.common.database.ormlite.cache;

import static org.junit.Assert.assertEquals;

import com.tallatix.android.common.database.ormlite.table.YuTangNativeButtonModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YuTangNativeButtonDaoTest {

    private static YuTangNativeButtonModel button(String id) {
        YuTangNativeButtonModel model = new YuTangNativeButtonModel();
        model.setId(id);
        model.setType("1");
        model.setName("按钮" + id);
        return model;
    }

    /** YuTangActivity shows the stored buttons, then stores the server's list in their place. */
    @Test
    public void buttonsFromTheServerReplaceTheStoredOnes() {
        // Button 2 is in both lists and is kept once; button 1, absent from the second list, is
        // dropped.
        new YuTangNativeButtonDao().replaceAll(Arrays.asList(button("1"), button("2")));
        new YuTangNativeButtonDao().replaceAll(Arrays.asList(button("2"), button("3")));

        List<String> names = new ArrayList<>();
        for (YuTangNativeButtonModel model : new YuTangNativeButtonDao().queryAll()) {
            names.add(model.getName());
        }
        // Sorted first because the test does not rely on the order queryAll returns.
        names.sort(null);
        assertEquals(Arrays.asList("按钮2", "按钮3"), names);
    }
}
