/*
 * Runs the membership purchase through ActionDispatcher with the pay link the member page uses,
 * once for each payment method, and checks the order that the test host's pay server records.
 * setUp clears what the payment libraries' test classes recorded, signs in, and starts home, the
 * activity the dispatcher works from and the wallet answers to. A payment counts only once the
 * order-status check finds the order paid on the server. A paid answer alone, a cancel, or an
 * answer with a serial number the app did not issue leaves the user without membership.
 */
package com.tallatix.android.component.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.QWalletPayActivity;
import com.tallatix.android.component.router.ActionDispatcher;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Buying a membership as the member page asks for it (its tdaction://.../action/pay link, handed to
 * ActionDispatcher as the browser does): the order on the stand-in server, the payment app's
 * answer and the order-status check, which alone makes the user a member.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest extends PurchaseTestBase {

    /**
     * The pay method is appended after model=, for example PAY_URL + PayManager.PAY_QQ.
     */
    private static final String PAY_URL = "tdaction://app.example/action/pay?money=15.00&type=1&typeId=1&model=";

    private TDMainActivity home;

    @Before
    public void setUp() {
        // Anything an earlier test set or recorded in these classes would change this test's
        // answers.
        PayTask.reset();
        OpenApiFactory.reset();
        signIn("reader01");
        home = startHome();
    }

    @Test
    public void weChatPayStopsAtWeChatNotInstalledLeavingTheOrderUnpaid() throws Exception {
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_WECHAT, home);

        assertTrue(await(() -> app.getString(R.string.message_noWeChat).equals(ShadowToast.getTextOfLatestToast())));
        // The order is placed even though the payment app is missing, so one unpaid order exists.
        JsonObject order = onlyOrder();
        assertEquals("15.00", order.get("amount").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
    }

    @Test
    public void alipaySayingPaidIsNotTrustedWhileTheServerHasTheOrderUnpaid() throws Exception {
        PayTask.setNextResultStatus("9000");
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_ALIPAY, home);

        // The app asks the server for the order's status after the payment answer, and the order
        // records that check.
        assertTrue("no status check", await(() -> !orders().isEmpty() && orders().get(0).has("statusChecks")));
        JsonObject order = onlyOrder();
        // The order string handed to PayTask carries the server's order id.
        assertTrue(PayTask.getRecordedOrders().get(0).contains(order.get("orderid").getAsString()));
        // The condition never holds, so this just waits out the limit to give a late status change
        // time to show.
        await(() -> false, 5);
        assertFalse(onlyOrder().get("paid").getAsBoolean());
        assertNotEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertFalse(user().isMember());
    }

    @Test
    public void qqWalletCancelledLeavesTheOrderUnpaid() throws Exception {
        // A package with the wallet app's name makes the app treat the wallet as installed.
        shadowOf(app.getPackageManager()).installPackage(qqPackage());
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_QQ, home);
        Intent answer = awaitQqAnswer();

        start(QWalletPayActivity.class, answer);
        assertEquals("开通会员已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(onlyOrder().get("paid").getAsBoolean());
        // A cancel ends the flow before any status check.
        assertFalse(onlyOrder().has("statusChecks"));
    }

    @Test
    public void qqWalletPaidOrderMarkedPaidMakesTheUserAMember() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(qqPackage());
        OpenApiFactory.setNextPayResult(0);
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_QQ, home);
        Intent answer = awaitQqAnswer();
        // The server marks the order paid before the answer arrives, so the status check that
        // follows finds it paid.
        assertTrue(host.server.pay.markPaid(onlyOrder().get("orderid").getAsString()));

        start(QWalletPayActivity.class, answer);
        assertTrue(await(() -> "会员开通成功".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one status check turned the answer into membership.
        assertEquals(1, onlyOrder().get("statusChecks").getAsInt());
        assertTrue("the app did not learn the membership", await(() -> user().isMember()));
    }

    @Test
    public void qqWalletAnswerWithAForgedSerialNumberIsRefused() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(qqPackage());
        OpenApiFactory.setNextPayResult(0);
        ActionDispatcher.handleActionInBackground(PAY_URL + PayManager.PAY_QQ, home);
        Intent answer = awaitQqAnswer();
        // Kept so the test can show below that the real order is still pending.
        String serialNumber = answer.getStringExtra("serialNumber");
        answer.putExtra("serialNumber", "QW-forged");

        QWalletPayActivity callback = start(QWalletPayActivity.class, answer);
        await(() -> false, 10);
        // The callback closes itself without acting on the forged answer.
        assertTrue(callback.isFinishing());
        assertFalse(onlyOrder().has("statusChecks"));
        assertNotEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertFalse(user().isMember());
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
                // Only an intent with the app's wallet callback scheme counts; other started
                // screens are skipped.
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
        // Fails the test unless the user has exactly one order.
        assertEquals(1, orders.size());
        return orders.get(0);
    }
}
