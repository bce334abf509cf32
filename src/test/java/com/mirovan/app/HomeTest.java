/*
 * Robolectric tests of MainActivity: the task list with its ad header, the side menu's toggles and
 * entries, the version-update dialog with download and install, the call-permission flow for
 * customer service, and exit on a double back press. main() starts the stub host and waits for the
 * task list to load. open() first empties the started-activity queue, then reports which screen a
 * click starts. Several tests sign in partway through, so the same click is checked first signed
 * out, where it leads to LoginActivity, then signed in.
 */
package com.mirovan.app;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.mirovan.app.View.MySlidingMenu;
import com.mirovan.app.activity.LoginActivity;
import com.mirovan.app.dialog.ContactDialog;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.dialog.UpdateDialog;
import com.mirovan.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: tasks and ads, side menu, version update, customer service, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Built anew for each test instance; every test runs against this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity main() {
        // Each call builds another MainActivity; newerVersionCancelCloses relies on a second call
        // not repeating the update check.
        AppStart.host();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_task);
        // The list gets its adapter only after the task data has loaded, for at most 10 s.
        assertTrue(AppStart.idleUntil(() -> list.getAdapter() != null, 10000));
        return a;
    }

    /**
     * Advances the main looper's clock, running delayed tasks such as the ad pager's auto-scroll
     * and the menu's scroll.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks the view (or the list's item at position >= 0); the screen started or null. */
    private String open(View v, int position) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // A negative position clicks the view itself; otherwise the ListView's item at that
        // position is clicked.
        if (position < 0) v.performClick();
        else ((ListView) v).performItemClick(null, position, 0);
        // Peeks so the intent stays queued, letting a caller take it afterwards to read its
        // extras.
        Intent i = shadowOf(app).peekNextStartedActivity();
        // Keeps only the simple class name, for example "com.mirovan.app.activity.LoginActivity"
        // becomes "LoginActivity".
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private Intent clickOk(Dialog d) {
        d.findViewById(R.id.tv_dialog_ok).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsTasksWithAdsAndOpensThem() {
        MainActivity a = main();
        ListView list = a.findViewById(R.id.list_task);
        assertEquals(4, list.getAdapter().getCount()); // header, the 3 level "0" tasks
        assertTrue(AppStart.idleUntil(() -> a.findViewById(R.id.vp_ad) != null, 10000));
        ViewPager ads = a.findViewById(R.id.vp_ad);
        assertEquals(2, ads.getAdapter().getCount());
        // Three seconds of looper time move the ad pager from page 0 to page 1.
        wait(3);
        assertEquals(1, ads.getCurrentItem());
        ArrayList<View> ad = new ArrayList<>();
        // The ad views are found by their content description.
        ads.findViewsWithText(ad, "美团外卖车贴 限量领取", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ad.get(0).performClick(); // a tap on an ad opens its link
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://203.0.113.10:8080/page/task/1002.html", link.getAction() + " " + link.getDataString());

        // Signed out, a task tap opens LoginActivity.
        assertEquals("LoginActivity", open(list, 1));
        SignIn.as("13700000401");
        assertEquals("TaskDetailActivity", open(list, 1));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("1001", i.getStringExtra("task_id"));
        assertEquals("可口可乐车身广告", i.getStringExtra("wuliao_name"));
        // A tap on task 1003 starts no screen.
        assertNull(open(list, 3)); // 1003 has ended

        // With no active network, a newly built MainActivity shows the connect_net toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.connect_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuTogglesAndOpensScreens() {
        MainActivity a = main();
        MySlidingMenu menu = a.findViewById(R.id.id_menu);
        // The menu starts scrolled to a positive offset, which counts as closed.
        int closed = menu.getScrollX();
        assertTrue(closed > 0);
        int[] toggles = {R.id.iv_slide, R.id.iv_flag}; // opens, closes
        for (int k = 0; k < toggles.length; k++) {
            a.findViewById(toggles[k]).performClick();
            wait(1);
            menu.computeScroll(); // a frame's scroll step: no frames are drawn here
            // An even index expects the menu open at offset 0; an odd one expects the closed
            // offset again.
            assertEquals(k % 2 == 0 ? 0 : closed, menu.getScrollX());
        }
        int[] ids = {R.id.rela_my_money, R.id.rela_car_auth, R.id.rela_my_task, R.id.rela_set, R.id.tv_edit};
        for (int id : ids) {
            // Signed out, every menu entry leads to LoginActivity.
            assertEquals("LoginActivity", open(a.findViewById(id), -1));
        }
        SignIn.as("13700000402");
        // Each entry of screens is the screen for the id at the same index of ids.
        String[] screens = {"MyWalletActivity", "CarCheck", "MyTaskActivity", "SetActivity", "EditDataActivity"};
        for (int k = 0; k < ids.length; k++) {
            assertEquals(screens[k], open(a.findViewById(ids[k]), -1));
        }
    }

    @Test
    public void sameVersionShowsNoUpdate() {
        main();
        // Waits for the version-check reply, logged under tag "Tag2" with "apkUrl", before
        // checking that no update dialog appeared.
        assertTrue(AppStart.idleUntil(() -> ShadowLog.getLogsForTag("Tag2").stream().anyMatch(l -> l.msg.contains("apkUrl")), 10000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    private Dialog updateDialog() {
        // A versionCode of 0 makes the server's version newer, so the update dialog opens.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        main();
        assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionUpdateDownloadsAndInstalls() throws Exception {
        Dialog d = updateDialog();
        File apk = new File(MiroVanApp.getInstance().getApkFile());
        // Deleted first, so the file existing at the end proves it was downloaded.
        apk.delete();
        d.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(d.isShowing());
        // The download runs in the background, so this waits up to 10 s for the install intent.
        assertTrue(AppStart.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + apk.getPath() + " application/vnd.android.package-archive",
                i.getAction() + " " + i.getData().getPath() + " " + i.getType());
        assertTrue(apk.exists());
    }

    @Test
    public void newerVersionCancelCloses() {
        Dialog d = updateDialog();
        d.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(d.isShowing());
        main(); // not the process's first MainActivity: no new check
        // idleUntil is expected to time out: within 2 s no second UpdateDialog is shown.
        assertFalse(AppStart.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .filter(x -> x instanceof UpdateDialog).count() > 1, 2000));
    }

    @Test
    public void customerServiceAsksThenCalls() {
        MainActivity a = main();
        a.findViewById(R.id.rela_customer).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{-1}); // refused
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        Intent settings = clickOk(ShadowDialog.getLatestDialog());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's package.
        assertEquals("package:com.mirovan.app", settings.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.rela_customer).performClick();
        // With the permission granted, the tap opens the contact dialog instead of asking.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContactDialog);
        Intent call = clickOk(ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void backTwiceWithin2sExits() throws InterruptedException {
        MainActivity a = main();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        System.setSecurityManager(new SecurityManager() { // refuses System.exit, allows the rest
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allowing every other permission keeps the test runtime working while exit is
            // refused.
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            Thread.sleep(2100); // the app reads the wall clock
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back); // more than 2 s later: the hint again
            // Each press shows the hint, because the two presses are more than 2 s apart.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            // A third press within 2 s calls System.exit(0), which the security manager turns into
            // this exception.
            assertEquals("exit 0", assertThrows(SecurityException.class,
                    () -> a.onKeyDown(KeyEvent.KEYCODE_BACK, back)).getMessage());
            // Exiting also finishes other open activities, such as the LoginActivity built
            // earlier.
            assertTrue(a.isFinishing() && login.isFinishing());
        } finally {
            // Restores the default so later tests can exit normally.
            System.setSecurityManager(null);
        }
    }
}
