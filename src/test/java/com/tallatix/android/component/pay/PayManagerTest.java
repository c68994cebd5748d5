package com.tallatix.android.component.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.QWalletPayActivity;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.manager.ComponentManager;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.model.UserInfo;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Buying a membership as the member page asks for it (its tdaction://.../action/pay link, handed to
 * ActionDispatcher as the browser does): the order on the stand-in server, the payment app's
 * answer and the order-status check, which alone makes the user a member.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    private static final String PAY_URL = "tdaction://app.example/action/pay?money=15.00&type=1&typeId=1&model=";

    private final Application app = RuntimeEnvironment.getApplication();
    private TestHost host;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private TDMainActivity home;

    @Before
    public void setUp() throws Exception {
        host = TestHost.start(app);
        ComponentManager.getInstance().init();
        PreferenceUtils.putBoolean("isInitBookShelf", true);
        PayTask.reset();
        OpenApiFactory.reset();
        UserInfo account = new UserInfo();
        account.setUsername("reader01");
        account.setSessionId(host.server.openSession("reader01"));
        ApplicationData.instance.getDataManager().saveUserInfo(account);
        ApplicationData.instance.getDataManager().setLogin(true);
        home = start(TDMainActivity.class, new Intent(app, TDMainActivity.class));
    }

    @After
    public void tearDown() {
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    @Test
    public void weChatPayStopsAtWeChatNotInstalledLeavingTheOrderUnpaid() throws Exception {
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_WECHAT, home);

        assertTrue(await(() -> app.getString(R.string.message_noWeChat).equals(ShadowToast.getTextOfLatestToast())));
        JsonObject order = onlyOrder();
        assertEquals("15.00", order.get("amount").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
    }

    @Test
    public void alipaySayingPaidIsNotTrustedWhileTheServerHasTheOrderUnpaid() throws Exception {
        PayTask.setNextResultStatus("9000");
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_ALIPAY, home);

        assertTrue("no status check", await(() -> !orders().isEmpty() && orders().get(0).has("statusChecks")));
        JsonObject order = onlyOrder();
        assertTrue(PayTask.getRecordedOrders().get(0).contains(order.get("orderid").getAsString()));
        await(() -> false, 5);
        assertFalse(onlyOrder().get("paid").getAsBoolean());
        assertNotEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ApplicationData.instance.getDataManager().isMember());
    }

    @Test
    public void qqWalletCancelledLeavesTheOrderUnpaid() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(qqPackage());
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_QQ, home);
        Intent answer = awaitQqAnswer();

        start(QWalletPayActivity.class, answer);
        assertEquals("开通会员已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(onlyOrder().get("paid").getAsBoolean());
        assertFalse(onlyOrder().has("statusChecks"));
    }

    @Test
    public void qqWalletPaidOrderMarkedPaidMakesTheUserAMember() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(qqPackage());
        OpenApiFactory.setNextPayResult(0);
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_QQ, home);
        Intent answer = awaitQqAnswer();
        assertTrue(host.server.pay.markPaid(onlyOrder().get("orderid").getAsString()));

        start(QWalletPayActivity.class, answer);
        assertTrue(await(() -> "会员开通成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, onlyOrder().get("statusChecks").getAsInt());
        assertTrue("the app did not learn the membership", await(() -> ApplicationData.instance.getDataManager().isMember()));
    }

    @Test
    public void qqWalletAnswerWithAForgedSerialNumberIsRefused() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(qqPackage());
        OpenApiFactory.setNextPayResult(0);
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_QQ, home);
        Intent answer = awaitQqAnswer();
        String serialNumber = answer.getStringExtra("serialNumber");
        answer.putExtra("serialNumber", "QW-forged");

        QWalletPayActivity callback = start(QWalletPayActivity.class, answer);
        await(() -> false, 10);
        assertTrue(callback.isFinishing());
        assertFalse(onlyOrder().has("statusChecks"));
        assertNotEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ApplicationData.instance.getDataManager().isMember());
        // the real order still waits for its own answer
        assertTrue(PayManager.getInstance().isOrderPending(serialNumber));
    }

    private static PackageInfo qqPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = OpenApiFactory.QQ_PACKAGE;
        return info;
    }

    /** the QQ wallet app's answer, which opens the app's callback scheme */
    private Intent awaitQqAnswer() throws InterruptedException {
        Intent[] answer = new Intent[1];
        await(() -> {
            for (Intent intent = shadowOf(home).getNextStartedActivity(); answer[0] == null && intent != null;
                 intent = shadowOf(home).getNextStartedActivity()) {
                answer[0] = "qwalletYOUR_QQ_APP_ID".equals(intent.getScheme()) ? intent : null;
            }
            return answer[0] != null;
        });
        assertNotNull("QQ wallet did not answer", answer[0]);
        return answer[0];
    }

    private List<JsonObject> orders() {
        return host.server.pay.orders("reader01");
    }

    private JsonObject onlyOrder() {
        List<JsonObject> orders = orders();
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 100);
    }

    private boolean await(BooleanSupplier condition, int steps) throws InterruptedException {
        host.runUntil(condition, Duration.ofMillis(100L * steps));
        return condition.getAsBoolean();
    }
}
