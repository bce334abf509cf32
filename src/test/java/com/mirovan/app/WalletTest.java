package com.mirovan.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.app.activity.MyTaskActivity;
import com.mirovan.app.activity.MyWalletActivity;
import com.mirovan.app.dialog.ApplyCashDialog;
import com.mirovan.app.utils.Util;
import com.mirovan.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** Signs in as the phone, opens the wallet and waits for the server's answer. */
    static ActivityController<MyWalletActivity> wallet(String phone) {
        SignIn.as(phone);
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.list_account_detail);
        assertTrue("wallet answer", AppStart.idleUntil(() -> list.getAdapter() != null, 10000));
        shadowOf(c.get()).clearNextStartedActivities(); // MainActivity, started by the sign-in
        return c;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int yuan(Activity a, int id) {
        return Integer.parseInt(text(a, id).replace("元", ""));
    }

    /** A row's type, sum, time and whether its lower (line1) and upper (line2) timeline lines show. */
    static String row(Adapter adapter, int i, ListView list) {
        View v = adapter.getView(i, null, list);
        return ((TextView) v.findViewById(R.id.tv_money_type)).getText() + " " + ((TextView) v.findViewById(R.id.tv_money)).getText()
                + " " + ((TextView) v.findViewById(R.id.tv_time)).getText()
                + (v.findViewById(R.id.view_line1).getVisibility() == View.VISIBLE ? " 下" : "")
                + (v.findViewById(R.id.view_line2).getVisibility() == View.VISIBLE ? " 上" : "");
    }

    @Test
    public void ownerSeesSumsRecordsClockAndRules() {
        MyWalletActivity a = wallet("13800000001").get();
        assertEquals("336元", text(a, R.id.tv_all_money));
        assertEquals("50元", text(a, R.id.tv_deliver_number));
        // ApplyCashTest may have drawn some: drawable + drawn stays 236 + 50
        assertEquals(286, yuan(a, R.id.tv_money_num) + yuan(a, R.id.tv_rob_number));
        assertTrue(a.findViewById(R.id.tv_apply_cash).isEnabled());

        // the record of amount 0 is left out; withdrawals of ApplyCashTest come after the seeded three
        // (a lone row, without lines, in ApplyCashTest.bindAccountThenDraw)
        ListView list = (ListView) a.findViewById(R.id.list_account_detail);
        Adapter rows = list.getAdapter();
        assertTrue(rows.getCount() >= 3);
        assertEquals("收入 300 " + Util.timet("1717196400000") + " 下", row(rows, 0, list));
        assertEquals("收入 36 " + Util.timet("1717493400000") + " 下 上", row(rows, 1, list));
        assertTrue(row(rows, 2, list).startsWith("支出 50 " + Util.timet("1717581600000")));
        assertTrue(row(rows, rows.getCount() - 1, list).matches("支出 [1-9]\\d* .* 上"));

        // pending sum: 去打卡领取 opens my tasks
        View clock = a.findViewById(R.id.tv_clock);
        assertEquals(View.VISIBLE, clock.getVisibility());
        clock.performClick();
        assertEquals(MyTaskActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // 提现说明 shows the rules, its close icon closes them
        a.findViewById(R.id.tv_apply_detail).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof ApplyCashDialog && rules.isShowing());
        ((ApplyCashDialog) rules).iv_finish.performClick();
        assertFalse(rules.isShowing());
    }

    @Test
    public void decimalSums() {
        MyWalletActivity a = wallet("13800000006").get();
        assertEquals("12.5元", text(a, R.id.tv_money_num));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_clock).getVisibility());
        assertTrue(a.findViewById(R.id.tv_apply_cash).isEnabled());
    }

    @Test
    public void unverifiedEmptyWallet() {
        ActivityController<MyWalletActivity> c = wallet("13730000001");
        MyWalletActivity a = c.get();
        for (int id : new int[] {R.id.tv_all_money, R.id.tv_money_num, R.id.tv_rob_number, R.id.tv_deliver_number}) {
            assertEquals("0元", text(a, id));
        }
        assertEquals(0, ((ListView) a.findViewById(R.id.list_account_detail)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_clock).getVisibility());
        assertFalse(a.findViewById(R.id.tv_apply_cash).isEnabled());

        // empty custName: messages instead of the screens
        a.findViewById(R.id.tv_apply_cash).performClick();
        assertEquals("只有通过车主认证才能体现哦！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_clock).performClick();
        assertEquals("只有通过车主认证才能领取任务哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // back on the screen as a user with money: cash-out is open again
        SignIn.as("13800000006");
        c.pause().resume();
        assertTrue(AppStart.idleUntil(() -> text(a, R.id.tv_money_num).equals("12.5元"), 10000));
        assertTrue(a.findViewById(R.id.tv_apply_cash).isEnabled());
    }
}
