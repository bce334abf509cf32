/*
 * Covers the task list screen, its detail screen and the timeline adapter
 * MyTaskListDetailAdapter1. The screen tests sign in as fixed numbers whose server data give two
 * holdings or none. They follow a list click into MyTaskDetailActivity, using ClockInTest's
 * detail, row and text helpers. timelineBranches builds rows straight from MyTaskDetailListBean
 * values and does not go through a screen. That reaches the adapter's branches on record count,
 * punch status, clock-in time and task status.
 */
package com.mirovan.app;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mirovan.app.activity.MyTaskActivity;
import com.mirovan.app.activity.MyTaskDetailActivity;
import com.mirovan.app.adapter.MyTaskListDetailAdapter1;
import com.mirovan.app.model.MyTaskDetailListBean;
import com.mirovan.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.mirovan.app.ClockInTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tasks and a holding's detail with its clock-in timeline. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskTest {

    /** The ended holding opened from the list: done, its clock-ins, no 拍照. */
    @Test
    public void myTasksOpenDetail() {
        AppStart.host();
        // The list for this number holds a running task first and an ended one second.
        SignIn.as("13800000001");
        MyTaskActivity a = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_my_task);
        // Until the list request is answered and fills the list, getAdapter returns null.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null, 10000));
        assertEquals("美团外卖车贴 进行中", text(list.getAdapter().getView(0, null, list), R.id.tv_task_name, R.id.tv_task_status));
        assertEquals("京东618车贴 已完成", text(list.getAdapter().getView(1, null, list), R.id.tv_task_name, R.id.tv_task_status));
        // Clicking position 1, the ended task, passes its taskId and swiftNumber as string extras.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("1003 SW0016", open.getStringExtra("taskId") + " " + open.getStringExtra("swiftNumber"));

        // The header shows name, total fee, duration and status; the timeline then has one row per
        // clock-in.
        MyTaskDetailActivity d = ClockInTest.detail(open);
        assertEquals("京东618车贴 300 20天 已完成",
                text(d.getWindow().getDecorView(), R.id.tv_name, R.id.tv_total_fee, R.id.tv_duration, R.id.tv_status));
        assertEquals("任务开始，车主首次上传照片 已通过", text(ClockInTest.row(d, 0), R.id.tv_task_content, R.id.tv_punch_status));
        View last = ClockInTest.row(d, 1);
        assertEquals("车主打卡，30天收益共300元 已通过", text(last, R.id.tv_task_content, R.id.tv_punch_status));
        // The ended task's last row offers no photo button.
        assertEquals(View.GONE, last.findViewById(R.id.tv_take_photo).getVisibility());
    }

    @Test
    public void noHoldingsOffersToEarn() {
        AppStart.host();
        // This number has no holdings, so the empty panel appears once the list loads.
        SignIn.as("13720000601");
        MyTaskActivity a = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        View none = a.findViewById(R.id.rela_no_task);
        assertTrue(AppStart.idleUntil(() -> none.getVisibility() == View.VISIBLE, 10000));
        // The earn-money button leads back to MainActivity.
        a.findViewById(R.id.tv_earn_money).performClick();
        assertEquals(".MainActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
    }

    /** The timeline's branches: no record, one record by status, day and task status, several. */
    @Test
    public void timelineBranches() {
        // no record: the detail's placeholder row
        View row = row(0, new MyTaskDetailListBean("", "1002", "0", "", "", "0", "", "", "", "", "SW0013", "0", "0"));
        // An empty time and "0" in the twelfth argument select the placeholder row, which shows
        // the second title and the photo button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.title2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_take_photo).getVisibility());
        // one record
        String now = String.valueOf(System.currentTimeMillis()), old = "1717232400000"; // 2024-06-01
        // The placeholder's view is passed back as convertView. The record branch must make
        // visible again the picture and status that the placeholder layout hid.
        MyTaskListDetailAdapter1 refreshed = new MyTaskListDetailAdapter1(RuntimeEnvironment.getApplication());
        refreshed.setList(Arrays.asList(ping("0", old, "0")));
        View reused = refreshed.getView(0, row, null); // the placeholder's view, refreshed with a record
        assertEquals(View.VISIBLE, reused.findViewById(R.id.iv_data_pic).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_punch_status).getVisibility());
        // Status 0, 1 and -1 give three labels. The photo button shows only for the rejected
        // record whose task status is 0.
        assertOne(ping("0", old, "0"), "审核中", View.GONE);
        assertOne(ping("1", now, "0"), "已通过", View.GONE);
        assertOne(ping("-1", old, "0"), "未通过", View.VISIBLE);
        assertOne(ping("-1", old, "1"), "未通过", View.GONE);
        // several, the last clocked in today
        row = row(2, ping("1", old, "0"), ping("1", old, "0"), ping("1", now, "0"));
        assertEquals(View.GONE, row.findViewById(R.id.tv_take_photo).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_status_copy).getVisibility());
    }

    /**
     * Builds a one-record row and checks its status label and photo-button visibility.
     */
    private static void assertOne(MyTaskDetailListBean ping, String status, int takePhoto) {
        View row = row(0, ping);
        assertEquals(status, text(row, R.id.tv_punch_status));
        assertEquals(takePhoto, row.findViewById(R.id.tv_take_photo).getVisibility());
    }

    /**
     * Only status, time in epoch milliseconds and task status vary; "1" in the twelfth argument
     * differs from the placeholder's "0".
     */
    private static MyTaskDetailListBean ping(String status, String time, String taskStatus) {
        return new MyTaskDetailListBean("", "1002", status, time, "", "0", "", "", "0", "0", "SW0013", "1", taskStatus);
    }

    /**
     * Each call uses a new adapter and no convertView, so rows share no view state.
     */
    private static View row(int position, MyTaskDetailListBean... pings) {
        MyTaskListDetailAdapter1 adapter = new MyTaskListDetailAdapter1(RuntimeEnvironment.getApplication());
        adapter.setList(Arrays.asList(pings));
        return adapter.getView(position, null, null);
    }

}
