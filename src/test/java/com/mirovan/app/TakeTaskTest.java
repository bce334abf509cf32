package com.mirovan.app;

import android.app.Activity;
import android.content.Intent;

import com.mirovan.app.activity.*;
import com.mirovan.app.model.TaskMessageBean;
import com.mirovan.app.utils.Preference;
import com.mirovan.stub.AppStart;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static com.mirovan.app.TaskDetailTest.detail;
import static com.mirovan.app.TaskDetailTest.text;
import static com.mirovan.app.ReceiveAddressTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeTaskTest {

    /** Taps, waits: the screen started (older ones dropped) or null. */
    static Intent tap(Activity a, int id) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppStart.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null, 10000);
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void takeTaskAfterAddingAddress() {
        AppStart.host();
        SignIn.as("13800000004"); // the only test taking 1001 as this user
        ActivityController<SureTaskActivity> sc = Robolectric.buildActivity(SureTaskActivity.class,
                tap(detail("1001"), R.id.tv_earn_money)).setup();
        SureTaskActivity sure = sc.get();
        assertEquals("可口可乐车身广告￥300元", text(sure, R.id.tv_car_company) + text(sure, R.id.tv_income));
        // no address yet (402): the placeholder, submitting refused
        assertTrue(AppStart.idleUntil(() -> text(sure, R.id.tv_name).equals("请选择一个收货地址"), 10000));
        assertNull(tap(sure, R.id.tv_sure_commit));
        assertEquals("请输入地址！", ShadowToast.getTextOfLatestToast());
        // add one on ReceiveAddress, shown on return
        ReceiveAddress ra = start(ReceiveAddress.class, tap(sure, R.id.rela_address));
        sc.pause().stop();
        set(ra, R.id.et_contact, "赵六");
        set(ra, R.id.et_phone, "13800000004");
        pickCity(ra, 0);
        set(ra, R.id.et_detail_address, "人民路1号");
        ra.findViewById(R.id.tv_commit).performClick();
        assertTrue(AppStart.idleUntil(ra::isFinishing, 10000));
        sc.restart().start().resume();
        assertTrue(AppStart.idleUntil(() -> text(sure, R.id.tv_name).equals("赵六"), 10000));
        assertEquals("上海市黄浦区 人民路1号", text(sure, R.id.tv_address));
        // CommitSuccess, then 开始任务: the new holding listed
        CommitSuccess ok = start(CommitSuccess.class, tap(sure, R.id.tv_sure_commit));
        assertTrue(sure.isFinishing());
        assertTrue(AppStart.screenText(ok).matches("(?s).*可口可乐车身广告.*赵六.*上海市黄浦区 人民路1号.*"));
        MyTaskActivity mine = start(MyTaskActivity.class, tap(ok, R.id.tv_start_task));
        assertTrue(AppStart.idleUntil(() -> AppStart.screenText(mine).contains("可口可乐车身广告"), 10000));
    }

    @Test
    public void refusedOnDetail() {
        AppStart.host();
        String v = "不要着急，通过认证的车主才能参加任务哦！";
        String[][] cases = {{"13710000011", "1001", v}, {"13800000003", "1001", v}, // 202, 203
                {"13800000001", "1002", "不要太贪心，等当前的任务结束再来参加吧！"}, // 204
                {"13800000001", "1004", "任务活动未开始"}, // 206
                {"13800000001", "1003", "任务活动结束"}, // 207
                {"13800000004", "1002", "库存不足！"}, // 205
                {"13800000002", "1001", "权限不足"}, // 201: stored phone not the user
        };
        String phone = "";
        for (String[] c : cases) {
            if (!phone.equals(c[0])) {
                Preference.saveStringPreferences(RuntimeEnvironment.getApplication(), "token", ""); // SignIn waits for one
                SignIn.as(phone = c[0]);
            }
            if (c[2].equals("权限不足")) {
                Preference.saveStringPreferences(RuntimeEnvironment.getApplication(), "phone", "13800000001");
            }
            assertNull(tap(detail(c[1]), R.id.tv_earn_money));
            assertEquals(c[0] + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void verificationUnderReviewOnSureTask() {
        AppStart.host();
        SignIn.as("13800000003"); // has an address; 203 (as 202) opens verification
        SureTaskActivity sure = Robolectric.buildActivity(SureTaskActivity.class, new Intent().putExtra("TaskMessageBean",
                new TaskMessageBean("http://203.0.113.10:8080/img/t.png", "车贴", "300", "30", "1001", "2001"))).setup().get();
        assertTrue(AppStart.idleUntil(() -> text(sure, R.id.tv_phone).equals("13800000003"), 10000));
        assertEquals(CarCheck.class.getName(), tap(sure, R.id.tv_sure_commit).getComponent().getClassName());
        assertEquals("暂未通过认证", ShadowToast.getTextOfLatestToast());
    }
}
