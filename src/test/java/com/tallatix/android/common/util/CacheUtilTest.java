/*
 * Round-trips a UserInfoModel through CacheUtil's file cache. A saved user reads back with its
 * login, binding and nickname; saving null clears it, and a cut-off file reads back as null
 * instead of throwing.
 */
package com.tallatix.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallatix.android.model.json.UserInfoModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** The cached account the login guard (LoginInterceptor) and the side menu read back. */
    @Test
    public void cachedUserComesBackUntilLoggedOutAndABrokenCacheCountsAsNoUser() throws Exception {
        // The directory string ends in a slash, and the corrupting write uses new File(dir,
        // "user_info_tag"), which is the same file the cache reads.
        String dir = new File(folder.getRoot(), "data/files/").getPath() + "/";
        UserInfoModel user = new UserInfoModel();
        user.setUserStatus(UserInfoModel.LOGIN_STATUS_LOGIN);
        user.setBindingUser(0);
        user.setNickName("读者");

        assertTrue(CacheUtil.saveObject(user, dir, UserInfoModel.USER_INFO_TAG));
        // Reading with the literal "user_info_tag" after saving under USER_INFO_TAG shows that
        // both name the same entry.
        UserInfoModel cached = CacheUtil.readObject(dir, "user_info_tag", UserInfoModel.class);
        assertTrue(cached.isLogin());
        assertFalse(cached.isBind());
        assertEquals("读者", cached.getNickName());

        // logout saves null
        assertTrue(CacheUtil.saveObject(null, dir, "user_info_tag"));
        assertNull(CacheUtil.readObject(dir, "user_info_tag", UserInfoModel.class));

        // The JSON stops after its first key, so parsing fails; readObject must answer null for
        // it.
        Files.write(new File(dir, "user_info_tag").toPath(), "{\"userStatus\":".getBytes(StandardCharsets.UTF_8));
        assertNull(CacheUtil.readObject(dir, "user_info_tag", UserInfoModel.class));
    }
}
