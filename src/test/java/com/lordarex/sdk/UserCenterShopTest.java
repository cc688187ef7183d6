/*
 * Drives the user centre dialog through its recharge history, wallet and gift pages against the
 * test server, which each test seeds with accounts and orders before openCentre opens the dialog
 * for an account. Pages are switched by clicking or tapping views named by their resource names,
 * and the helpers shared with UserCenterAccountTest read the current page, list rows and their
 * text fields. Lists fill asynchronously, so each list check first waits with waitFor for a row
 * count or a visibility. The wallet test replaces PayManager's static instance with a recorder, so
 * the flow ends at the order handed to startPay.
 */
package com.lordarex.sdk;

import static com.lordarex.sdk.UserCenterAccountTest.expectToast;
import static com.lordarex.sdk.UserCenterAccountTest.field;
import static com.lordarex.sdk.UserCenterAccountTest.in;
import static com.lordarex.sdk.UserCenterAccountTest.openCentre;
import static com.lordarex.sdk.UserCenterAccountTest.page;
import static com.lordarex.sdk.UserCenterAccountTest.row;
import static com.lordarex.sdk.UserCenterAccountTest.tap;
import static com.lordarex.sdk.UserCenterAccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lordarex.sdk.bean.cp.XPayOrder;
import com.lordarex.sdk.dialog.view.RechargeHistoryView;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.pay.dialog.PayManager;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.widget.CustomDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Recharge history, the wallet and the gift centre of the user centre. */
public class UserCenterShopTest extends GameTestBase {

    @Test
    public void rechargeHistoryListsTheAccountsOrders() {
        // player01 gets one paid and one unpaid order, while other01 gets an order of its own; the
        // count of 2 checks that only player01's orders are listed.
        String userId = server.addAccount("player01", "secret123", null);
        server.markPaid(server.addOrder(userId, "1", "60平台币", 600));
        server.addOrder(userId, "2", "300平台币", 3000);
        server.addOrder(server.addAccount("other01", "secret123", null), "1", "60平台币", 600);
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);

        click(centre, "layOrder");
        assertTrue(page(centre) instanceof RechargeHistoryView);
        CustomDialog progress = (CustomDialog) ShadowDialog.getLatestDialog();
        // The wait is for both the progress dialog to close and the two rows to arrive, so the row
        // reads below see the loaded list.
        waitFor(() -> !progress.isShowing() && ((AbsListView) in(centre, "hisListView")).getCount() == 2);
        View paid = row(in(centre, "hisListView"), 0);
        assertEquals("60平台币", field(paid, "txtOrderName"));
        // The order stored with 600 shows as ￥6.00, so prices are kept in hundredths of a yuan.
        assertEquals("￥6.00", field(paid, "txtOrderPrice"));
        assertEquals("已支付", field(paid, "txtOrderStatus"));
        assertEquals("支付方式：支付宝", field(paid, "txtPayType"));
        assertEquals("未支付", field(row(in(centre, "hisListView"), 1), "txtOrderStatus"));

        // The same history page also opens from the account page's recharge history entry, and it
        // loads the same two rows again.
        click(centre, "layAccount");
        tap(centre, "layRechargeHis");
        assertTrue(page(centre) instanceof RechargeHistoryView);
        waitFor(() -> ((AbsListView) in(centre, "hisListView")).getCount() == 2);
    }

    @Test
    public void walletShowsTheBalanceAndPaysForTheChosenProductThroughEpsdk() throws Exception {
        server.markPaid(server.addOrder(server.addAccount("player01", "secret123", null), "1", "60平台币", 600));
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);

        click(centre, "layRecharge");
        // The one paid 60-coin order makes up the whole balance.
        assertEquals("您当前的平台币余额为60个", text(centre, "txtCurrentBi"));
        waitFor(() -> ((AbsListView) in(centre, "mGridView")).getCount() == 3);
        View product = row(in(centre, "mGridView"), 1);
        assertEquals("300平台币", field(product, "txtProductName"));
        product.performClick();
        // The payment itself is the pay flow's: here it ends where EPSDK.pay hands the order on.
        List<XPayOrder> handedOn = new ArrayList<>();
        // PayManager's static instance is swapped by reflection after the product click and before
        // the recharge tap, so the tap's call to startPay lands in handedOn.
        Field instance = PayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new PayManager() {
            @Override
            public void startPay(XPayOrder order) {
                handedOn.add(order);
            }
        });
        tap(centre, "txtRecharge");
        assertEquals(1, handedOn.size());
        assertEquals("2", handedOn.get(0).getProductId());
        assertEquals("300平台币", handedOn.get(0).getProductName());
        // 3000 is the price the first test gives the 300-coin order, in the same unit as its 600.
        assertEquals(3000, handedOn.get(0).getOrderPrice());
    }

    @Test
    public void giftCentreClaimsABagWhichMovesToMyGiftsWithItsCode() {
        // No orders are seeded here, and the gift list starts with three bags.
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        click(centre, "layGift");
        waitFor(() -> ((AbsListView) in(centre, "mNoListView")).getCount() == 3);
        View bag = row(in(centre, "mNoListView"), 0);
        assertEquals("新手礼包", field(bag, "txtGiftName"));
        bag.findViewById(ResUtil.getResId("btnReceive", "id")).performClick();
        // A claimed bag leaves the unclaimed list at once: its 3 rows become 2, and the daily bag
        // moves up to row 0.
        expectToast(this, "领取成功");
        assertEquals(2, ((AbsListView) in(centre, "mNoListView")).getCount());
        assertEquals("每日礼包", field(row(in(centre, "mNoListView"), 0), "txtGiftName"));

        tap(centre, "myLayGifted");
        waitFor(() -> in(centre, "mEdListView").getVisibility() == View.VISIBLE);
        assertEquals(1, ((AbsListView) in(centre, "mEdListView")).getCount());
        View mine = row(in(centre, "mEdListView"), 0);
        assertEquals("新手礼包", field(mine, "txtGiftName"));
        // The code is the prefix followed by exactly 12 characters, each a digit or a capital
        // letter from A to F.
        assertTrue(field(mine, "txtRedeemCode").matches("兑换码：[0-9A-F]{12}"));
        // Only one of the two lists is visible at a time.
        assertEquals(View.GONE, in(centre, "mNoListView").getVisibility());

        tap(centre, "layGifted");
        waitFor(() -> in(centre, "mNoListView").getVisibility() == View.VISIBLE);
        // Back on the unclaimed tab, the claimed bag is still gone.
        assertEquals(2, ((AbsListView) in(centre, "mNoListView")).getCount());
    }
}
