/*
 * Covers two paid-account paths of the side menu against the test server's pay module: a coin
 * recharge through the wallet app, and claiming a free membership. The recharge test makes the
 * wallet app appear installed, picks a recharge type and amount, and waits for the order the
 * server records. It then pauses and resumes the activity to mimic leaving for the wallet and
 * coming back, marking the order paid in between. await() polls for each asynchronous result.
 */
package com.tallatix.android.ui.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.google.gson.JsonObject;
import com.tallatix.android.component.pay.PurchaseTestBase;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The side menu's money and membership: a coin recharge paid through QQ wallet, and the free
 * membership an account of the stand-in's data may claim.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipAndRechargeTest extends PurchaseTestBase {

    @Test
    public void rechargePaidInQqWalletAddsTheCoinsOnceTheServerHasTheOrderPaid() throws Exception {
        signIn("reader01"); // balance 0
        // Only the package name is set. Registering it with the shadow package manager makes it
        // report the package as installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = OpenApiFactory.QQ_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(qq);
        startHome();
        ActivityController<RechargeMainActivity> controller = controller(RechargeMainActivity.class,
                new Intent(app, RechargeMainActivity.class));
        RechargeMainActivity screen = controller.get();
        ViewGroup types = screen.findViewById(R.id.recharge_type_layout);
        // The recharge types load asynchronously. The next wait also needs the pay button to be
        // enabled, which it is only once the two amounts have loaded.
        assertTrue("no recharge types", await(() -> types.getChildCount() == 2));
        types.getChildAt(1).performClick(); // QQ钱包
        GridView amounts = screen.findViewById(R.id.recharge_money_grid);
        assertTrue("no amounts", await(() -> amounts.getCount() == 2 && screen.findViewById(R.id.recharge_pay).isEnabled()));

        screen.findViewById(R.id.recharge_pay).performClick(); // the first amount: 6.00
        assertTrue("no order", await(() -> host.server.pay.orders("reader01").size() == 1));
        JsonObject order = host.server.pay.orders("reader01").get(0);
        assertEquals("6.00", order.get("amount").getAsString());
        // the app has its answer and has handed the payment to QQ wallet
        assertTrue(await(() -> ReflectionHelpers.getField(screen, "mPendingQqOrderId") != null));
        controller.pause(); // QQ wallet in front
        // The order is marked paid only while the screen is paused. That makes the status query on
        // resume the step that finds it paid.
        assertTrue(host.server.pay.markPaid(order.get("orderid").getAsString()));
        controller.resume(); // back from QQ wallet: the app asks the server

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(screen.isFinishing());
        // Starting from a balance of 0, paying 6.00 must give 600, i.e. 6.00 × 100.
        assertEquals(600, host.server.pay.account("reader01").get("balance").getAsInt());
    }

    @Test
    public void freeMembershipClaimedFromTheSideMenuOnce() throws Exception {
        signIn("reader04"); // membership ended, may claim the free one
        TDMainActivity home = startHome();
        TextView claim = home.findViewById(R.id.free_get_member);
        assertTrue("no free claim offered", await(() -> "免费领取".equals(claim.getText().toString())));

        claim.performClick();
        assertTrue(await(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject account = host.server.pay.account("reader04");
        assertEquals(1, account.get("isMember").getAsInt());
        // The expiry is compared with System.currentTimeMillis, so it must be a future epoch time
        // in milliseconds.
        assertTrue(account.get("memberExpire").getAsLong() > System.currentTimeMillis());
        // The app's own user state is updated separately from the server's account, so it has to
        // be awaited on its own.
        assertTrue("the app did not learn the membership", await(() -> user().isMember()));
        assertTrue(await(() -> !"免费领取".equals(claim.getText().toString())));
    }
}
