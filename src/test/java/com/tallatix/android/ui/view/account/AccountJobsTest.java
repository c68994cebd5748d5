/*
 * Drives the account screens under Robolectric against the server that host runs, then checks both
 * what the screens show and what the server holds for each account. Helpers write a signed-in
 * account straight into the UserManager from ApplicationData, type into fields, and tap views
 * after a pause so a tap is not dropped as a repeat. Each test then polls with await or awaitToast
 * from ScreenTest until the asynchronous answer has landed. SMS codes are read back from the
 * server's account records, so no test depends on which digits were sent.
 */
package com.tallatix.android.ui.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.ScreenTest;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.helper.LogoutCallback;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.account.login.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from their screens against the stand-in server: password and SMS-code login,
 * forgot and change password, the session lost at a home start and logout, the login tip and
 * phone binding, carrier one-tap falling back to the form and the third-party logins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ScreenTest {

    @Before
    public void setUp() {
        TDMainActivity.isAlive = false; // the main screen is up under the others
    }

    /**
     * Leaves the static flag true after each test, whatever the test did to it, since a static
     * value would otherwise carry into the next test.
     */
    @After
    public void tearDown() {
        TDMainActivity.isAlive = true;
    }

    /**
     * Reads the data manager from the ApplicationData singleton on every call instead of keeping
     * it, so a test sees what the screens have just written.
     */
    private static UserManager user() {
        return ApplicationData.instance.getDataManager();
    }

    /** the account signed in on an earlier run, with the session the server gave it */
    private void signedIn(String username, String sessionId) {
        // Skips the login screens by storing the account and the login flag locally; a session
        // from host.server.openSession is one the server knows, while any other id lets a test see
        // how the app treats a session the server does not know.
        UserInfo account = new UserInfo();
        account.setUsername(username);
        account.setSessionId(sessionId);
        user().saveUserInfo(account);
        user().setLogin(true);
    }

    /** a tap a moment after the last one: the screens drop a second tap within 300 ms */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // Sleeping before the click rather than after puts every tap, the first of a test
        // included, at least 350 ms after the tap before it, 50 ms clear of the 300 ms window.
        Thread.sleep(350);
        activity.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, without key events; the view must be an EditText or the cast throws
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * False for EXTRA_FAST_LOGIN opens the form at once; started without it, the screen goes
     * through carrier one-tap first, as carrierOneTapFallsBackToTheLoginForm shows.
     */
    private LoginActivity openLoginForm() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_FAST_LOGIN, false));
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        LoginActivity login = openLoginForm();
        // The form opens on SMS-code login (the SMS test types into the phone field with no
        // toggle), so the mode switch comes first here.
        tap(login, R.id.change_login_mode);
        type(login, R.id.et_username, "reader01");
        type(login, R.id.et_password, "not-the-password");
        tap(login, R.id.btn_login);
        // A wrong password must show the server's error as a toast and leave the screen open and
        // the user signed out.
        assertTrue(awaitToast("密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(user().isLogin());

        // Only the password is retyped; the username stays in its field from the first try, and
        // the activity finishing marks a completed login.
        type(login, R.id.et_password, "reader01-pass");
        tap(login, R.id.btn_login);
        assertTrue("not signed in", await(login::isFinishing));
        assertTrue(user().isLogin());
        assertEquals("reader01", user().getUserInfo().getUsername());
        // A non-empty session id shows the server's answer was stored, not just the login flag.
        assertFalse(user().getSessionId().isEmpty());
    }

    @Test
    public void smsCodeLoginTakesOnlyTheCodeSentToThePhone() throws Exception {
        LoginActivity login = openLoginForm();
        type(login, R.id.et_phonenumber, "13900000002");
        tap(login, R.id.btn_sendmessage);
        // Waits until the server has recorded a code for this phone, then reads that code back.
        assertTrue("no code sent", await(() -> host.server.account.smsCode("13900000002") != null));
        String code = host.server.account.smsCode("13900000002");

        // Types a code that surely differs from the real one: 4321 if the real code is 1234,
        // otherwise 1234.
        type(login, R.id.et_verification, code.equals("1234") ? "4321" : "1234");
        tap(login, R.id.btn_login);
        assertTrue(awaitToast("验证码错误，请重试"));
        assertFalse(user().isLogin());

        type(login, R.id.et_verification, code);
        tap(login, R.id.btn_login);
        assertTrue("not signed in", await(login::isFinishing));
        // The phone 13900000002 is reader02's on the server, so the login must resolve the phone
        // to that username.
        assertEquals("reader02", user().getUserInfo().getUsername());
        assertTrue(user().isLogin());
    }

    @Test
    public void aNewPhoneSignsUpWithTheSmsCodeUnderTheVisitorsNickname() throws Exception {
        // The callback overrides nothing; the call is made only for the visitor registration, and
        // the await below waits for the visitor's session to be stored.
        new BuyBookHelper().execute(null, new LogoutCallback() { }); // the device's visitor account
        assertTrue("no visitor account", await(() -> !user().getSessionId().isEmpty()));
        // Taken before the phone login, so the last check can compare the new account's nickname
        // on the server with the visitor's.
        String nickname = user().getUserInfo().getNickname();
        LoginActivity login = openLoginForm();
        type(login, R.id.et_phonenumber, "13600000005");
        tap(login, R.id.btn_sendmessage);
        assertTrue("no code sent", await(() -> host.server.account.smsCode("13600000005") != null));
        type(login, R.id.et_verification, host.server.account.smsCode("13600000005"));
        tap(login, R.id.btn_login);
        assertTrue("not signed up: " + ShadowToast.getTextOfLatestToast(), await(login::isFinishing));
        assertTrue(user().isLogin());
        // Looks the new account up by the username the app now holds, so the check does not rely
        // on how the server names new accounts.
        JsonObject account = host.server.account.userState(user().getUserInfo().getUsername());
        assertEquals("13600000005", account.get("phone").getAsString());
        assertEquals(nickname, account.get("nickName").getAsString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = openLoginForm();
        tap(login, R.id.change_login_mode);
        tap(login, R.id.tv_forgetpassword);
        // Robolectric records the started intent instead of opening the next screen; starting
        // FindPasswordActivity from that intent keeps any extras the login screen put in.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), next.getComponent().getClassName());
        FindPasswordActivity find = start(FindPasswordActivity.class, next);

        type(find, R.id.find_password_phone, "13800000001");
        tap(find, R.id.find_password_send_code);
        assertTrue("no code sent", await(() -> host.server.account.smsCode("13800000001") != null));
        type(find, R.id.find_password_code, host.server.account.smsCode("13800000001"));
        type(find, R.id.find_password_new, "fresh-pass-1");
        tap(find, R.id.find_password_submit);
        assertTrue("not reset: " + ShadowToast.getTextOfLatestToast(), await(find::isFinishing));
        // Checked on the server for reader01, the account whose phone 13800000001 the reset used.
        assertEquals("fresh-pass-1", host.server.account.userState("reader01").get("password").getAsString());
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        // A session the server opened, so the change request is made as a known reader01.
        signedIn("reader01", host.server.openSession("reader01"));
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
        type(change, R.id.change_password_old, "wrong-old-pass");
        type(change, R.id.change_password_new, "newer-pass");
        type(change, R.id.change_password_confirm, "newer-pass");
        tap(change, R.id.change_password_submit);
        // The toast shows the first request has come back before the old password is retyped.
        assertTrue(awaitToast("原密码错误"));

        // Only the old password is retyped; the new and confirm fields still hold newer-pass from
        // the first try.
        type(change, R.id.change_password_old, "reader01-pass");
        tap(change, R.id.change_password_submit);
        assertTrue("not changed", await(() -> "newer-pass".equals(
                host.server.account.userState("reader01").get("password").getAsString())));
    }

    @Test
    public void aLostSessionSignsOutAtHomeStartAndLogoutEndsTheSession() throws Exception {
        // A session the server never opened: the home screen's start-up check must find it unknown
        // and sign the user out.
        signedIn("reader01", "session-the-server-forgot");
        start(TDMainActivity.class, new Intent(app, TDMainActivity.class));
        assertTrue("still signed in", await(() -> !user().isLogin()));
        // signed out, the app registers a visitor: its answer comes before the next sign-in
        assertTrue("no visitor session", await(() -> !user().getSessionId().isEmpty()));

        // A fresh session, opened on the server and stored locally, so the logout below has a live
        // session to end.
        String session = host.server.openSession("reader02");
        signedIn("reader02", session);
        // A one-element array lets the anonymous callback set a flag that the await lambda reads,
        // since both may only capture effectively final locals.
        boolean[] done = new boolean[1];
        new BuyBookHelper().logout(null, new LogoutCallback() {
            @Override
            public void onResult(Object o) {
                done[0] = true;
            }
        });
        assertTrue(await(() -> done[0]));
        assertFalse(user().isLogin());
        // the server no longer knows the session
        signedIn("reader02", session);
        // With the old session put back locally, checkUser asks the server; being signed out again
        // proves logout ended the session on the server, not only on the device.
        new BuyBookHelper().checkUser(null, false);
        assertTrue("the session still works", await(() -> !user().isLogin()));
    }

    @Test
    public void loginTipSendsAVisitorToLoginAndBindsThePhoneOfAnAccountWithoutOne() throws Exception {
        // Nobody is signed in yet, so the tip's action must lead to the login screen.
        LoginTipActivity tip = start(LoginTipActivity.class, new Intent(app, LoginTipActivity.class));
        tap(tip, R.id.login_tip_action);
        assertEquals(LoginActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());

        // reader03 has no phone: the tip asks to bind one
        signedIn("reader03", host.server.openSession("reader03"));
        // refreshUserInfo fetches reader03 from the server; the await polls the cached
        // UserInfoModel until it shows signed in but not bound, the state in which the tip offers
        // phone binding.
        user().refreshUserInfo();
        assertTrue(await(() -> {
            UserInfoModel info = CacheUtil.readObject(StoragePaths.dataDir, UserInfoModel.USER_INFO_TAG, UserInfoModel.class);
            return info != null && info.isLogin() && !info.isBind();
        }));
        // A second tip screen is started now that the cache holds the signed-in, unbound state.
        LoginTipActivity bindTip = start(LoginTipActivity.class, new Intent(app, LoginTipActivity.class));
        tap(bindTip, R.id.login_tip_action);
        Intent next = shadowOf(bindTip).getNextStartedActivity();
        assertEquals(BoundPhoneActivity.class.getName(), next.getComponent().getClassName());
        BoundPhoneActivity bind = start(BoundPhoneActivity.class, next);
        // The binding screen shows its SMS form only after it has loaded, so the test waits before
        // typing into it.
        assertTrue("no SMS form", await(() -> bind.findViewById(R.id.bound_phone_form_layout).isShown()));

        type(bind, R.id.bound_phone_edit, "13700000003");
        tap(bind, R.id.bound_send_code);
        assertTrue("no code sent", await(() -> host.server.account.smsCode("13700000003") != null));
        type(bind, R.id.bound_code_edit, host.server.account.smsCode("13700000003"));
        tap(bind, R.id.bound_submit);
        assertTrue("not bound: " + ShadowToast.getTextOfLatestToast(), await(bind::isFinishing));
        // Binding the phone also finishes the tip screen that led to it.
        assertTrue(bindTip.isFinishing());
        assertEquals("13700000003", host.server.account.userState("reader03").get("phone").getAsString());
    }

    @Test
    public void carrierOneTapFallsBackToTheLoginForm() throws Exception {
        // Started without EXTRA_FAST_LOGIN, so one-tap is tried; the screen must then hold the
        // form fragment under normal_login and nothing under fast_login.
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertTrue("no fallback", await(() ->
                login.getSupportFragmentManager().findFragmentByTag("normal_login") instanceof LoginFragment));
        assertNull(login.getSupportFragmentManager().findFragmentByTag("fast_login"));
    }

    @Test
    public void wechatQqAndWeiboLoginsAreNotAvailable() throws Exception {
        LoginActivity login = openLoginForm();
        for (int id : new int[]{R.id.login_wechat, R.id.login_qq, R.id.login_sina}) {
            // Resetting the toast shadow before each button keeps awaitToast from matching the
            // toast the previous button left.
            ShadowToast.reset();
            tap(login, id);
            assertTrue(ShadowToast.getTextOfLatestToast(), awaitToast("授权失败"));
        }
        // After all three refusals the user is still signed out and the form still open.
        assertFalse(user().isLogin());
        assertFalse(login.isFinishing());
    }
}
