/*
 * Robolectric tests for withdrawing money. Each test opens the withdrawal screen from
 * MyWalletActivity, types an account and an amount, and checks the wallet afterwards. The tests
 * depend on WalletTest to open a signed-in wallet and read amounts and rows, and on
 * AppStart.idleUntil to wait up to ten seconds for asynchronous replies. One test binds an account
 * and draws money. The other checks that an empty amount, a fraction and an amount over the
 * drawable sum are each refused with their own toast.
 */
package com.mirovan.app;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mirovan.app.activity.ApplyCashActivity;
import com.mirovan.app.activity.MyWalletActivity;
import com.mirovan.app.utils.Util;
import com.mirovan.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.mirovan.app.WalletTest.text;
import static com.mirovan.app.WalletTest.yuan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyCashTest {

    /** Taps 申请提现 in the wallet and opens the screen it starts. */
    private static ApplyCashActivity apply(MyWalletActivity w) {
        w.findViewById(R.id.tv_apply_cash).performClick();
        // getNextStartedActivity pops the recorded intent, so each call to apply must follow
        // exactly one click.
        Intent i = shadowOf(w).getNextStartedActivity();
        assertEquals(ApplyCashActivity.class.getName(), i.getComponent().getClassName());
        // setup runs create, start and resume with the wallet's own intent, so the screen gets
        // whatever extras the wallet passed.
        return Robolectric.buildActivity(ApplyCashActivity.class, i).setup().get();
    }

    private static void commit(ApplyCashActivity a, String account, String cash) {
        ((EditText) a.findViewById(R.id.et_ali_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_cash_amount)).setText(cash);
        a.findViewById(R.id.tv_commit).performClick();
    }

    /** Draws the sum from the wallet's screen, back in the wallet: smaller drawable sum, one more record 支出. */
    private static void drawAndCheck(ActivityController<MyWalletActivity> c, String account, String cash) {
        MyWalletActivity w = c.get();
        ListView list = (ListView) w.findViewById(R.id.list_account_detail);
        // Takes the drawable amount, the drawn amount and the row count before the draw; every
        // later check compares against these.
        int drawable = yuan(w, R.id.tv_money_num), drawn = yuan(w, R.id.tv_rob_number), rows = list.getAdapter().getCount();
        ApplyCashActivity a = apply(w);
        commit(a, account, cash);
        // Waits for the withdrawal screen to finish itself after submitting, and only then reads
        // the toast.
        assertTrue("drawn", AppStart.idleUntil(a::isFinishing, 10000));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // Pauses and resumes the wallet, then waits until its figures show the draw.
        c.pause().resume();
        int sum = Integer.parseInt(cash);
        // Example: if drawable is 120 and cash is 20, tv_money_num must reach 100, the drawn total
        // must rise by 20, and one 支出 row must appear at index rows.
        assertTrue(AppStart.idleUntil(() -> yuan(w, R.id.tv_money_num) == drawable - sum, 10000));
        assertEquals(drawn + sum, yuan(w, R.id.tv_rob_number));
        assertEquals(rows + 1, list.getAdapter().getCount());
        assertTrue(WalletTest.row(list.getAdapter(), rows, list).startsWith("支出 " + cash + " "));
    }

    @Test
    public void bindAccountThenDraw() {
        ActivityController<MyWalletActivity> c = WalletTest.wallet("13800000005");
        ListView list = (ListView) c.get().findViewById(R.id.list_account_detail);
        // its one record: a row without timeline lines
        assertEquals("收入 120 " + Util.timet("1717196400000"), WalletTest.row(list.getAdapter(), 0, list));
        ApplyCashActivity a = apply(c.get());
        // The withdrawal screen must show the holder's name and the same drawable amount as the
        // wallet's tv_money_num.
        assertEquals("孙七 " + text(c.get(), R.id.tv_money_num), text(a, R.id.tv_cust_name) + " " + text(a, R.id.tv_amount));
        // No account has been bound yet, so the account field starts empty.
        assertEquals("", text(a, R.id.et_ali_account));
        drawAndCheck(c, "sunqi@example.com", "20");
        // After one successful draw, a new withdrawal screen already holds the account that was
        // used.
        assertEquals("sunqi@example.com", text(apply(c.get()), R.id.et_ali_account));
    }

    @Test
    public void refusedSums() {
        MyWalletActivity w = WalletTest.wallet("13800000001").get();
        ApplyCashActivity a = apply(w);
        int drawable = yuan(w, R.id.tv_money_num);
        // In order: an empty amount, a fraction, and one more than the drawable sum, each paired
        // with the toast it must produce.
        String[][] cases = {{"", "请输入提现金额！"}, {"0.5", "提现金额必须为大于0的整数！"}, // 302
                {String.valueOf(drawable + 1), "提现金额不能大于可提现金额！"}}; // 303
        for (String[] k : cases) {
            commit(a, "zhangsan@example.com", k[0]);
            // idleUntil polls for the expected toast, so a refusal that comes later still passes
            // within ten seconds.
            assertTrue(k[0], AppStart.idleUntil(() -> k[1].equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
        // None of the refused amounts may close the screen.
        assertFalse(a.isFinishing());
    }
}
