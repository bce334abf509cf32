/*
 * Renders CheckCommitListAdapter and MyTaskListDetailAdapter in a real ListView on a plain
 * Activity. It reads back each row's texts, picture resource and part visibilities. rows encodes a
 * row's eleven PARTS as V or -, followed by its time and status, so each assertion pins one
 * visibility pattern. The scroll cases pass an old row view back as convertView. They check that
 * neither a loaded picture nor a hidden part carries over to the rebound row.
 */
package com.mirovan.app;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.mirovan.app.adapter.*;
import com.mirovan.app.model.*;
import com.mirovan.stub.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpareAdaptersTest {
    /**
     * The order of these ids is the order of the V and - letters in rows.
     */
    private static final int[] PARTS = {R.id.dot_view1, R.id.title1, R.id.dot_view2, R.id.title2, R.id.dot_view3,
            R.id.tv_task_time, R.id.tv_task_content, R.id.rela_status, R.id.tv_punch_clock, R.id.tv_take_photo, R.id.tv_punch_method};

    /**
     * The screenText result is dropped; the call comes before any getChildAt read of the rows.
     */
    private static ListView list(BaseAdapter adapter, Activity a) {
        ListView lv = new ListView(a);
        lv.setAdapter(adapter);
        a.setContentView(lv);
        AppStart.screenText(a);
        return lv;
    }

    private static String text(ListView lv, int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Each row's shown parts (V or -), time and state. */
    private static String rows(MyTaskDetailListBean... beans) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyTaskListDetailAdapter adapter = new MyTaskListDetailAdapter(a);
        adapter.setList(Arrays.asList(beans));
        ListView lv = list(adapter, a);
        String out = "";
        // Reads only the child rows the list laid out.
        for (int i = 0; i < lv.getChildCount(); i++) {
            for (int id : PARTS) {
                out += lv.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
            }
            out += " " + text(lv, i, R.id.tv_task_time) + " " + text(lv, i, R.id.tv_status) + "|";
        }
        return out;
    }

    /**
     * Gives the resource id the row's drawable was made from; a picture loaded from a url differs
     * from no_img.
     */
    private static int pic(ListView lv, int row) {
        return shadowOf(((ImageView) lv.getChildAt(row).findViewById(R.id.iv_data_pic)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Only status, time and the twelfth argument vary; the picture url is null.
     */
    private static MyTaskDetailListBean ping(String status, String time, String pingNum) {
        return new MyTaskDetailListBean("", "", status, time, null, "", "", "", "", "", "", pingNum, "");
    }

    @Test
    public void checkCommitRows() {
        AppStart.host();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CheckCommitListAdapter adapter = new CheckCommitListAdapter(a);
        // The second bean has no url, so its row keeps the no_img picture.
        adapter.setList(Arrays.asList(new TaskListBean(StubServer.BASE + "/img/task1.png", "可口可乐", "", "", "", "", "300"),
                new TaskListBean(null, "美团", "", "", "", "", "360")));
        ListView lv = list(adapter, a);
        assertEquals("300 可口可乐 360 美团", text(lv, 0, R.id.tv_status) + " " + text(lv, 0, R.id.tv_x_one)
                + " " + text(lv, 1, R.id.tv_status) + " " + text(lv, 1, R.id.tv_x_one));
        assertTrue(AppStart.idleUntil(() -> pic(lv, 0) != R.mipmap.no_img, 10000)); // loaded from its url
        assertEquals(R.mipmap.no_img, pic(lv, 1));
        adapter.getView(1, lv.getChildAt(0), lv); // the first row's view scrolled onto the one without a url
        // Rebinding to the url-less row must reset the picture, or the loaded image would carry
        // over.
        assertEquals(R.mipmap.no_img, pic(lv, 0));
    }

    @Test
    public void taskDetailRows() { // only row (three states); first, middle, last; PingNum set
        // A single row with status 0 hides the clock and photo parts; 1 and 2 show them. A null
        // twelfth value acts like an empty one.
        assertEquals("VV--VVVV--V 8:00 审核中|", rows(ping("0", "8:00", "")));
        assertEquals("VV--VVVVVVV 8:00 已通过|", rows(ping("1", "8:00", null)));
        assertEquals("VV--VVVVVVV 8:00 未通过|", rows(ping("2", "8:00", "")));
        // In three rows the first keeps the top dot and title, the middle shows only the central
        // parts, and only the last shows its status text.
        assertEquals("VV--VVVV--V 8:00 |----VVVV--- 9:00 |----VVVVVV- 10:00 未通过|",
                rows(ping("1", "8:00", ""), ping("1", "9:00", ""), ping("2", "10:00", "")));
        // A non-empty twelfth value gives the compact row, with time and status left empty.
        assertEquals("VVVV-----VV  |", rows(ping("0", "8:00", "3")));
        // one view scrolled from a first point with a picture, through a compact row, onto the last point without one
        AppStart.host();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyTaskListDetailAdapter adapter = new MyTaskListDetailAdapter(a);
        adapter.setList(Arrays.asList(new MyTaskDetailListBean("", "", "1", "8:00", StubServer.BASE + "/img/task1.png",
                "", "", "", "", "", "", "", ""), ping("0", "9:00", "3"), ping("2", "10:00", "")));
        ListView lv = list(adapter, a);
        assertTrue(AppStart.idleUntil(() -> pic(lv, 0) != R.mipmap.no_img, 10000));
        // One view is rebound from row 0 through the compact row 1 to row 2. Row 2 must show
        // rela_status again and drop the loaded picture.
        View v = adapter.getView(2, adapter.getView(1, lv.getChildAt(0), lv), lv);
        assertEquals(View.VISIBLE, v.findViewById(R.id.rela_status).getVisibility());
        assertEquals(R.mipmap.no_img, pic(lv, 0));
    }
}
