package com.mirovan.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirovan.app.activity.JoinCarActivity;
import com.mirovan.app.activity.TaskDetailActivity;
import com.mirovan.app.model.JoinCarListBean;
import com.mirovan.stub.AppStart;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** As MainActivity opens it, loaded. */
    static TaskDetailActivity detail(String taskId) {
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("task_id", taskId)
                .putExtra("wuliao_name", "物料")).setup().get();
        assertTrue(AppStart.idleUntil(() -> text(a, R.id.tv_car_name).length() > 0, 10000));
        return a;
    }

    @Test
    public void detailShowsTaskAndTakers() {
        AppStart.host();
        SignIn.as("13710000001");
        ShadowDialog.reset();
        Robolectric.buildActivity(TaskDetailActivity.class).setup(); // no task_id
        assertEquals("获取信息失败！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no loading dialog

        TaskDetailActivity a = detail("1002");
        assertEquals("美团外卖车贴￥360元30天0个", text(a, R.id.tv_car_name) + text(a, R.id.tv_income)
                + text(a, R.id.tv_task_time) + text(a, R.id.tv_surplus_num));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.tv_des)).getLastLoadedUrl().endsWith("/page/task/1002.html"));
        ImageView pic = (ImageView) a.findViewById(R.id.iv_pic); // the 120x80 image, not the placeholder
        assertTrue(AppStart.idleUntil(() -> pic.getDrawable().getIntrinsicWidth() * 2 == pic.getDrawable().getIntrinsicHeight() * 3, 10000));
        // 3 takers: 3 avatars, row not enabled
        assertTrue(shown(a, R.id.iv_head_pic3) && !shown(a, R.id.iv_head_pic4) && !shown(a, R.id.iv_more_master));
        assertFalse(a.findViewById(R.id.rela_car_master).isEnabled());

        TaskDetailActivity b = detail("1001"); // 12+ takers: five avatars, the row opens them
        assertTrue(shown(b, R.id.iv_head_pic5) && shown(b, R.id.iv_more_master));
        b.findViewById(R.id.rela_car_master).performClick();
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(JoinCarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("task_id"));
    }

    /** Scrolls to the end, drags a finger up. */
    private static void pullUp(PullToRefreshListView view) {
        view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
        AppStart.idleUntil(() -> true, 0); // lays the list out
        for (int y = 300; y >= 100; y -= 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 99, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 99, 100, 0));
    }

    @Test
    public void takersTenAtATime() {
        AppStart.host();
        SignIn.as("13710000002");
        JoinCarActivity a = Robolectric.buildActivity(JoinCarActivity.class, new Intent().putExtra("task_id", "1001")
                .putExtra("wuliao_name", "可口可乐车身广告")).setup().get();
        PullToRefreshListView view = (PullToRefreshListView) a.findViewById(R.id.list_join_car);
        ListView list = view.getRefreshableView();
        assertTrue(AppStart.idleUntil(() -> list.getCount() == 10, 10000));
        pullUp(view);
        assertTrue(AppStart.idleUntil(() -> list.getCount() > 10, 10000)); // the next page
        assertEquals("车主11", ((JoinCarListBean) list.getItemAtPosition(10)).getUserName());
        AppStart.idleUntil(() -> true, 0);
        assertTrue(list.getFirstVisiblePosition() > 0); // still where the pull left it
        pullUp(view);
        assertTrue(AppStart.idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // a pull while offline ends its refresh: the next pull asks again
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(cm);
        NetworkInfo on = cm.getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        pullUp(view);
        assertEquals(a.getString(R.string.connect_net), ShadowToast.getTextOfLatestToast());
        net.setActiveNetworkInfo(on);
        pullUp(view);
        assertTrue(AppStart.idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
