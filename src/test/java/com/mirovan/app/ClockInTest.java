/*
 * Robolectric tests of the clock-in flow: PhotoExampleActivity asks for permissions, waits for a
 * location fix, opens the camera and hands the photo path, task ids and coordinates to
 * PhotoComplete, whose OK button uploads the clock-in that the task detail list then shows. The
 * helpers share state only through the shadowed application: its queue of started activities, the
 * picture directory, and the latest toast and dialog. device() runs before each test, so the
 * camera feature and media provider exist before any activity is built. takePhoto() takes two
 * activities because the tests recreate the screen between opening the camera and receiving its
 * result.
 */
package com.mirovan.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.mirovan.app.activity.MyTaskDetailActivity;
import com.mirovan.app.activity.PhotoComplete;
import com.mirovan.app.activity.PhotoExampleActivity;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.model.MyTaskDetailListBean;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.stub.AppStart;
import com.mirovan.stub.MediaScan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Locating (PhotoExampleActivity) and clocking in (PhotoComplete). */
@RunWith(RobolectricTestRunner.class)
public class ClockInTest {

    /** The device (with an SD card, AppStart.host): a camera and a media store. */
    @Before
    public void device() {
        AppStart.host();
        // Declares a camera on the shadowed package manager, since both activities under test fire
        // an ACTION_IMAGE_CAPTURE intent later.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers MediaScan under "media", the MediaStore authority, so media-store calls made
        // while saving photos reach this provider.
        Robolectric.setupContentProvider(MediaScan.class, "media");
    }

    /** Permissions refused, then given; a failed fix, a fix; the camera's photo to PhotoComplete. */
    @Test
    public void locatesThenTakesPhoto() throws Exception {
        // setup() runs create, start and resume, and that start is what issues the permission
        // request read below; the same extras reappear in the assertion on the PhotoComplete
        // intent.
        ActivityController<PhotoExampleActivity> screen = Robolectric.buildActivity(PhotoExampleActivity.class,
                new Intent().putExtra("taskId", "1002").putExtra("iswiftNumber", "SW0013")).setup();
        PhotoExampleActivity a = screen.get();
        // Keeps the exact array the activity requested, so the later grant matches it entry for
        // entry.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission is reported
        // refused and the activity shows its PermissionDialog.
        a.onRequestPermissionsResult(0, asked, new int[]{-1, -1, -1, -1, -1});
        PermissionDialog d = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_dialog_ok).performClick();
        // The dialog's OK leads to the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Granting and then pausing and resuming imitates coming back from settings; on resume the
        // activity starts locating and shows the progress dialog checked next.
        screen.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The private listener is read by reflection so fixes can be delivered by hand instead of
        // by the location SDK.
        AMapLocationListener listener = ReflectionHelpers.getField(a, "locationListener");
        AMapLocation failed = new AMapLocation(new Location("gps"));
        // A nonzero error code marks the fix as failed: the dialog closes and the failure toast
        // appears.
        failed.setErrorCode(12);
        listener.onLocationChanged(failed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_earn_money).performClick(); // locates again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Location fix = new Location("gps");
        // Longitude 121.5 and latitude 31.2 reach PhotoComplete as the strings "121.5" and "31.2".
        fix.setLongitude(121.5);
        fix.setLatitude(31.2);
        listener.onLocationChanged(new AMapLocation(fix));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With a fix held, the same button now opens the camera instead of locating.
        a.findViewById(R.id.tv_earn_money).performClick();
        PhotoExampleActivity again = CarCheckTest.recreated(a); // the system dropped it behind the camera
        // Width 40 only marks this file; the assertion compares its path.
        File photo = takePhoto(a, again, 40);
        Intent next = shadowOf(again).getNextStartedActivity();
        // Joining everything into one string checks component, path, ids and coordinates in a
        // single assertion; the values come from the recreated activity, so they must have
        // survived recreation.
        assertEquals(".activity.PhotoComplete " + photo + " 1002 SW0013 121.5 31.2", next.getComponent().getShortClassName() + " "
                + next.getStringExtra("path") + " " + next.getStringExtra("taskId") + " " + next.getStringExtra("iswiftNumber")
                + " " + next.getStringExtra("locLong") + " " + next.getStringExtra("locLat"));
        // The example screen finishes once it has handed off to PhotoComplete.
        assertTrue(again.isFinishing());
    }

    /** 拍照; a retake sent (200) shows under review; again today 400, ended 401, not held 500. */
    @Test
    public void clockIn() throws Exception {
        // The signed-in account determines the task data the statuses below are checked against.
        SignIn.as("13800000001");
        MyTaskDetailActivity before = detail(new Intent().putExtra("taskId", "1002").putExtra("swiftNumber", "SW0013"));
        assertEquals("进行中", text(before.getWindow().getDecorView(), R.id.tv_status));
        assertEquals("车主打卡，3天收益共36元 已通过", text(row(before, 1), R.id.tv_task_content, R.id.tv_punch_status));
        // Row 2's photo button opens PhotoExampleActivity; the extra key changes from
        // "swiftNumber" to "iswiftNumber" on the way.
        row(before, 2).findViewById(R.id.tv_take_photo).performClick();
        Intent step = shadowOf(before).getNextStartedActivity();
        assertEquals(".activity.PhotoExampleActivity 1002 SW0013", step.getComponent().getShortClassName() + " "
                + step.getStringExtra("taskId") + " " + step.getStringExtra("iswiftNumber"));

        PhotoComplete c = complete("1002", "SW0013");
        // The photo written by complete() is shown as the example image.
        assertNotNull(((ImageView) c.findViewById(R.id.iv_example)).getDrawable());
        c.findViewById(R.id.tv_again).performClick();
        PhotoComplete again = CarCheckTest.recreated(c); // the retake outlives the screen
        // The retake is 80 px wide, unlike the 40 px first photo, so the width checked further
        // down tells which one was uploaded.
        takePhoto(c, again, 80);
        again.findViewById(R.id.tv_ok).performClick();
        // idleUntil runs the looper until the upload finishes the screen, for at most 10 s.
        assertTrue(AppStart.idleUntil(again::isFinishing, 10000));
        // After a successful upload the picture directory is empty, so both the first photo and
        // the retake have been removed.
        assertEquals(0, ImageUtils.getPicDir().list().length);
        // The detail screen PhotoComplete opens on success is rebuilt here to check the new row 3.
        MyTaskDetailActivity after = detail(shadowOf(again).getNextStartedActivity());
        View last = row(after, 3);
        assertEquals("审核中", text(last, R.id.tv_punch_status));
        assertEquals(View.GONE, last.findViewById(R.id.tv_punch_clock).getVisibility()); // clocked in today
        assertEquals(View.GONE, last.findViewById(R.id.tv_take_photo).getVisibility());
        ListView list = after.findViewById(R.id.list_my_task_detail);
        // The adapter's item 3 is the bean for the clock-in just sent.
        MyTaskDetailListBean sent = (MyTaskDetailListBean) list.getAdapter().getItem(3);
        assertEquals("121.5 31.2", sent.getLocLong() + " " + sent.getLocLat());
        // Fetches the stored image from its URL; a width of 80 proves the retake was sent.
        assertEquals(80, BitmapFactory.decodeStream(new URL(sent.getPingImg()).openStream()).getWidth()); // the retake

        // Each refusal reuses the same coordinates with a different task and swift number pair;
        // the method comment gives 400, 401 and 500 for these.
        clockInRefused(complete("1002", "SW0013"), "今天已打卡！");
        clockInRefused(complete("1003", "SW0016"), "任务已结束！");
        clockInRefused(complete("1002", "SW0015"), "打卡失败！"); // 500: another user's holding
        PhotoComplete unread = complete("1002", "SW0013");
        new File(unread.getIntent().getStringExtra("path")).delete(); // the photo can't be read: no request
        // The 500 case above left the same failure text as the latest toast, so the reset ensures
        // the toast checked below comes from this click.
        ShadowToast.reset();
        unread.findViewById(R.id.tv_ok).performClick();
        // No dialog is showing and OK stays enabled, which shows the unreadable photo stopped the
        // click before any request began.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(unread.findViewById(R.id.tv_ok).isEnabled());
        assertEquals("打卡失败！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that OK is disabled while the request runs, that the expected toast arrives within 10
     * s, and that OK is enabled again afterwards.
     */
    private static void clockInRefused(PhotoComplete c, String message) {
        View ok = c.findViewById(R.id.tv_ok);
        ok.performClick();
        assertFalse(ok.isEnabled());
        // The expected message also serves as the assertion message, so a timeout shows which
        // refusal failed.
        assertTrue(message, AppStart.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ok.isEnabled());
    }

    /**
     * Writes a fresh 40 px JPEG under a name from ImageUtils.getPicName() in the picture directory
     * and opens PhotoComplete on it with fixed coordinates.
     */
    private static PhotoComplete complete(String taskId, String swiftNumber) throws Exception {
        File photo = jpeg(new File(ImageUtils.getPicDir(), ImageUtils.getPicName()), 40);
        return Robolectric.buildActivity(PhotoComplete.class, new Intent().putExtra("path", photo.getPath())
                .putExtra("taskId", taskId).putExtra("iswiftNumber", swiftNumber)
                .putExtra("locLong", "121.5").putExtra("locLat", "31.2")).setup().get();
    }

    /** The camera that a opened writes a photo to its output and returns to again (a, made anew). */
    private static File takePhoto(Activity a, Activity again, int width) throws Exception {
        // The camera intent sits in the queue of the activity that launched it, not in that of the
        // recreated one.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo to the path the activity put in EXTRA_OUTPUT, so the photo is passed by
        // that path alone.
        File photo = jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width);
        // The result goes to the recreated activity with request code 2 and null data, since the
        // image is found through the output URI.
        shadowOf(again).callOnActivityResult(2, Activity.RESULT_OK, null);
        return photo;
    }

    /**
     * Writes a width×30 RGB_565 bitmap as a JPEG at quality 90 and returns f so the call can be
     * chained; the parent directory must already exist.
     */
    private static File jpeg(File f, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static MyTaskDetailActivity detail(Intent intent) {
        // setup() starts the task-detail load, and the wait below covers its arrival.
        MyTaskDetailActivity d = Robolectric.buildActivity(MyTaskDetailActivity.class, intent).setup().get();
        ListView list = d.findViewById(R.id.list_my_task_detail);
        // The adapter is only set once the details have loaded; this waits up to 10 s.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null, 10000));
        return d;
    }

    static View row(MyTaskDetailActivity d, int position) {
        ListView list = d.findViewById(R.id.list_my_task_detail);
        // Builds the row fresh from the adapter with no view to recycle, so it reflects the
        // adapter's data even if the ListView was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Joins the texts of the given views with single spaces, for example tv_task_content then
     * tv_punch_status gives "content status"; no ids gives "".
     */
    static String text(View v, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        }
        return out.toString();
    }
}
