/*
 * Runs the user-centre screens against the test server's account module: side menu, user space,
 * profile edit, avatar crop and upload, check-in, task rewards and gift codes. Each test first
 * sets up an account with signedIn() or visitor(). Both clear and refetch the cached user info, so
 * the screens read data for that account. The overridden start() clears TDMainActivity.isAlive for
 * every other screen, and tearDown sets it back. tap() spaces clicks apart, and
 * started()/awaitStarted() read the next started intent that has a component.
 */
package com.tallatix.android.ui.view.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.account.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user-centre jobs from their screens against the stand-in server: the side menu of a
 * signed-in user, the user space, profile edit, avatar upload, daily check-in, tasks and gift codes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest extends ScreenTest {

    @After
    public void tearDown() {
        // Restores the static flag that start() may have cleared, so the next test begins with it
        // true.
        TDMainActivity.isAlive = true;
    }

    @Override
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        if (type != TDMainActivity.class) {
            TDMainActivity.isAlive = false; // the main screen is up under the others
        }
        return super.start(type, intent);
    }

    /** a tap a moment after the last one: the screens drop a second tap within 300 ms */
    private static void tap(View view) throws InterruptedException {
        // 350 ms is 50 ms more than the 300 ms window, so two taps in a row are both accepted.
        Thread.sleep(350);
        view.performClick();
    }

    private static UserManager user() {
        return ApplicationData.instance.getDataManager();
    }

    /** the account signed in on an earlier run, with a session of the server, its user info fetched */
    private void signedIn(String username) throws InterruptedException {
        // signIn comes from ScreenTest. The cached user info is replaced after it, so screens read
        // this account's data.
        signIn(username);
        cacheUserInfo();
    }

    /** the device's visitor account, its user info fetched */
    private void visitor() throws InterruptedException {
        // An empty callback is enough, because the wait below watches the session id, which
        // becomes non-empty once the visitor account exists.
        new BuyBookHelper().execute(null, new LogoutCallback() { });
        assertTrue("no visitor account", await(() -> !user().getSessionId().isEmpty()));
        cacheUserInfo();
    }

    private void cacheUserInfo() throws InterruptedException {
        // Writing null first clears any earlier cache. The wait below then passes only after
        // refreshUserInfo has stored new data.
        CacheUtil.saveObject(null, StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG);
        user().refreshUserInfo();
        assertTrue("no user info", await(() -> CacheUtil.readObject(StoragePaths.dataDir,
                UserInfoModel.USER_INFO_TAG, UserInfoModel.class) != null));
    }

    /** the next screen the activity started, skipping intents without a component */
    private static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents without a component, such as implicit ones, are dropped. The loop ends with null
        // when the queue is empty.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The next[0] != null check stops started() from being called again after a hit; another
        // call would consume and lose a further intent.
        await(() -> next[0] != null || (next[0] = started(activity)) != null);
        // A timeout becomes a test failure here, with a message, rather than a null returned to
        // the caller.
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    @Test
    public void sideMenuShowsTheSignedInUserAndItsVideoTaskEntryOpensTheVideoTasks() throws Exception {
        signedIn("reader02");
        TDMainActivity home = start(TDMainActivity.class, new Intent(app, TDMainActivity.class));
        tap(home.findViewById(R.id.layout_user_avatar));
        TextView name = home.findViewById(R.id.user_name);
        // The name is filled in once the user info loads. The login button must then be hidden for
        // a signed-in user.
        assertTrue(name.getText().toString(), await(() -> "夜读人".contentEquals(name.getText())));
        assertEquals(View.GONE, home.findViewById(R.id.login_button).getVisibility());

        // Takes one intent off the queue, so the awaitStarted below can find the task entry's
        // intent.
        started(home); // what the start-up opened
        tap(home.findViewById(R.id.item_vedio_task));
        assertEquals(VideoTaskActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
    }

    @Test
    public void userSpaceShowsTheAccountAndItsPhone() throws Exception {
        signedIn("reader01");
        UserSpaceActivity space = start(UserSpaceActivity.class, new Intent(app, UserSpaceActivity.class));
        TextView name = space.findViewById(R.id.user_name);
        assertTrue(await(() -> "书虫小王".contentEquals(name.getText())));
        assertEquals("reader01", ((TextView) space.findViewById(R.id.user_id)).getText().toString());
        // bindPhoneItem is private, so reflection is used to reach its detail text.
        View bindPhone = ReflectionHelpers.getField(space, "bindPhoneItem");
        assertEquals("13800000001", ((TextView) bindPhone.findViewById(R.id.group_list_item_detailTextView)).getText().toString());
        assertEquals(View.VISIBLE, space.findViewById(R.id.change_account).getVisibility());
    }

    @Test
    public void editingTheProfileNeedsLoginAndTheEditIsKept() throws Exception {
        // Starts as a visitor, so the profile entry must send the user to login instead of the
        // profile screen.
        visitor();
        UserSpaceActivity guestSpace = start(UserSpaceActivity.class, new Intent(app, UserSpaceActivity.class));
        assertTrue(await(() -> guestSpace.findViewById(R.id.button_login).getVisibility() == View.VISIBLE));
        tap(ReflectionHelpers.getField(guestSpace, "myProfileItem"));
        assertEquals(LoginActivity.class.getName(), awaitStarted(guestSpace).getComponent().getClassName());

        // The same test then switches to a signed-in account, whose user info is fetched anew.
        signedIn("reader01");
        UserSpaceActivity space = start(UserSpaceActivity.class, new Intent(app, UserSpaceActivity.class));
        tap(ReflectionHelpers.getField(space, "myProfileItem"));
        Intent next = awaitStarted(space);
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        UserProfileActivity profile = start(UserProfileActivity.class, next);
        // The field is filled from the user info. Waiting for the current nickname first keeps
        // that load from replacing the text typed next.
        EditText nickName = ReflectionHelpers.getField(profile, "nickNameEdit");
        assertTrue(await(() -> "书虫小王".contentEquals(nickName.getText())));
        nickName.setText("雨夜书生");
        ((EditText) ReflectionHelpers.getField(profile, "emailEdit")).setText("reader01@mail.example");
        tap(profile.findViewById(R.id.save_button));
        // The screen finishes once the save succeeds, so isFinishing serves as the signal before
        // the server's stored state is checked.
        assertTrue("not saved", await(profile::isFinishing));
        JsonObject kept = host.server.account.userState("reader01");
        assertEquals("雨夜书生", kept.get("nickName").getAsString());
        assertEquals("reader01@mail.example", kept.get("email").getAsString());
    }

    @Test
    public void aCroppedAvatarIsUploaded() throws Exception {
        signedIn("reader01");
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 400 × 300 image in one solid colour, saved as PNG. PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserAvatarClipActivity clip = start(UserAvatarClipActivity.class, new Intent(app, UserAvatarClipActivity.class)
                .putExtra(UserAvatarClipActivity.EXTRA_PATH, photo.getPath()));
        // On success the screen finishes with RESULT_OK and puts the cropped file's path in
        // EXTRA_PATH. Both are read below.
        tap(clip.findViewById(R.id.confirm));
        assertTrue("not uploaded: " + ShadowToast.getTextOfLatestToast(), await(clip::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String cropped = shadowOf(clip).getResultIntent().getStringExtra(UserAvatarClipActivity.EXTRA_PATH);
        // The server must hold exactly the bytes of the cropped file, not those of the original
        // photo.
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), host.server.account.avatar("reader01"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which finds no image in the file
    public void aFileThatIsNoImageIsRefusedWithAToast() throws Exception {
        // the host's part: a crash on any thread is noted here instead of ending the process
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        signedIn("reader01");
        File notAnImage = new File(app.getCacheDir(), "photo.png");
        // The file has a .png name but text content, so only the real decoder can tell it is not
        // an image.
        Files.write(notAnImage.toPath(), "no image".getBytes());
        start(UserAvatarClipActivity.class, new Intent(app, UserAvatarClipActivity.class)
                .putExtra(UserAvatarClipActivity.EXTRA_PATH, notAnImage.getPath()));
        assertTrue(awaitToast("图片加载失败"));
        // An empty list shows that no thread threw an exception while the failed load was handled.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void checkInOnceADay() throws Exception {
        // the host's part: a crash on any thread is noted here instead of ending the process
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        signedIn("reader01");
        CheckInActivity checkIn = start(CheckInActivity.class, new Intent(app, CheckInActivity.class));
        TextView button = checkIn.findViewById(R.id.tv_check);
        // Both screens must show the not-yet-signed state before the tap, so the second one keeps
        // offering a check-in that is already used up.
        assertTrue(await(() -> "签到有礼".contentEquals(button.getText())));
        // the same screen left open elsewhere (another task of the app) before the sign-in
        CheckInActivity stale = start(CheckInActivity.class, new Intent(app, CheckInActivity.class));
        TextView staleButton = stale.findViewById(R.id.tv_check);
        assertTrue(await(() -> "签到有礼".contentEquals(staleButton.getText())));

        tap(button);
        // One check-in must turn the label into the six-more-days text, and the server must hold
        // exactly one sign date.
        assertTrue(button.getText().toString(), await(() -> "再签6天有礼".contentEquals(button.getText())));
        assertEquals(1, host.server.account.userState("reader01").getAsJsonArray("signDates").size());
        // the day's reward is on the account: the user info the app fetches next holds it
        cacheUserInfo();
        assertEquals(5, CacheUtil.readObject(StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG, UserInfoModel.class).getTadou());

        // a second sign-in the same day is refused with the server's message
        tap(staleButton);
        assertTrue(awaitToast("今天已经签到过了"));
        // Still one date: the server refused the second sign-in instead of adding another date.
        assertEquals(1, host.server.account.userState("reader01").getAsJsonArray("signDates").size());
        // opened again, the screen shows the day signed
        CheckInActivity again = start(CheckInActivity.class, new Intent(app, CheckInActivity.class));
        TextView againButton = again.findViewById(R.id.tv_check);
        assertTrue(await(() -> "再签6天有礼".contentEquals(againButton.getText())));
        // Checked last, after both screens' asynchronous work has run, so a failure on any thread
        // during the test shows up here.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void aFinishedTasksRewardIsClaimedOnce() throws Exception {
        signedIn("reader01");
        TaskActivity tasks = start(TaskActivity.class, new Intent(app, TaskActivity.class));
        ListView list = tasks.findViewById(R.id.task_list_view);
        // The adapter is only set once the tasks load. The first tab must hold two tasks.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // the first task of the first tab: signing in, done
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("登录账号", ((TextView) row.findViewById(R.id.item_task_name)).getText().toString());
        tap(row.findViewById(R.id.item_task_action));
        assertTrue(await(() -> host.server.account.userState("reader01").has("claimedTasks")));
        // A new row is built on each check, so it reflects the adapter's current data after the
        // claim.
        assertTrue(await(() -> !list.getAdapter().getView(0, null, list).findViewById(R.id.item_task_action).isEnabled()));

        // The second tap on the same row must be refused with a toast, and claimedTasks must keep
        // a single entry.
        tap(row.findViewById(R.id.item_task_action));
        assertTrue(awaitToast("您已经领取过了，不要贪心哦！"));
        assertEquals(1, host.server.account.userState("reader01").getAsJsonArray("claimedTasks").size());
    }

    @Test
    public void aGiftCodeWorksOnceAndAnUnknownOneIsRefused() throws Exception {
        signedIn("reader01");
        CreditNewActivity credits = start(CreditNewActivity.class, new Intent(app, CreditNewActivity.class));
        EditText code = credits.findViewById(R.id.edit_layout_tv_content);
        // An unknown code comes first; its refusal toast uses the app's own string resource.
        code.setText("NOSUCHCODE");
        tap(credits.findViewById(R.id.btn_certain));
        assertTrue(awaitToast(app.getString(R.string.gift_edit_hint_error)));

        code.setText("NEWREADER24");
        tap(credits.findViewById(R.id.btn_certain));
        // The success dialog is found as the latest dialog and must be showing before its text is
        // read.
        assertTrue("no gift", await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        TextView gift = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.credit_success);
        assertEquals("24小时会员", gift.getText().toString());

        // The field still holds the code, so this tap resubmits it and the server reports it as
        // already used.
        tap(credits.findViewById(R.id.btn_certain));
        assertTrue(awaitToast("该兑换码已被使用"));
    }
}
