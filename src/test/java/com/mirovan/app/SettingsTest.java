/*
 * Checks the settings screen. It first shows the stored address with its space removed, then the
 * phone and address from the server. Its rows open ReceiveAddress and About. Log-out asks for
 * confirmation: cancelling keeps the token, and confirming clears the session keys and starts
 * LoginActivity. A screen opened with a token the server rejects toasts and returns to login.
 * setUp runs AppStart.host before every test and keeps the application for preference access.
 */
package com.mirovan.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.mirovan.app.activity.About;
import com.mirovan.app.activity.LoginActivity;
import com.mirovan.app.activity.ReceiveAddress;
import com.mirovan.app.activity.SetActivity;
import com.mirovan.app.utils.Preference;
import com.mirovan.stub.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        AppStart.host();
        app = RuntimeEnvironment.getApplication();
    }

    private String text(SetActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue, so each call sees a new one; returns null when
     * the queue is empty.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void showsAddressAndPhoneAndOpensRows() {
        SignIn.as("13800000001");
        shadowOf(app).clearNextStartedActivities(); // the sign-in's own MainActivity
        Preference.saveStringPreferences(app, "receive_address", "旧地址 1号");
        // Only create runs here, so the address read next comes from preferences alone; start,
        // resume and visible follow afterwards.
        ActivityController<SetActivity> c = Robolectric.buildActivity(SetActivity.class).create();
        final SetActivity set = c.get();
        assertEquals("旧地址1号", text(set, R.id.tv_receive_address));
        c.start().resume().visible();
        // The phone text appearing marks the server answer, after which the address is the
        // server's.
        assertTrue(AppStart.idleUntil(() -> text(set, R.id.tv_adjust_phone).equals("13800000001"), 10000));
        assertEquals("上海市浦东新区世纪大道100号", text(set, R.id.tv_receive_address));

        set.findViewById(R.id.rela_receive_address).performClick();
        assertEquals(ReceiveAddress.class.getName(), next(set));
        // The phone row also opens ReceiveAddress.
        set.findViewById(R.id.rela_adjust_phone).performClick();
        assertEquals(ReceiveAddress.class.getName(), next(set));
        set.findViewById(R.id.rela_about).performClick();
        assertEquals(About.class.getName(), next(set));
        // The started intent is only queued, so About is built separately to read its text.
        About about = Robolectric.buildActivity(About.class).setup().get();
        String screen = AppStart.screenText(about);
        assertTrue(screen, screen.contains("车米得") && screen.contains("版本号：1.0"));
    }

    @Test
    public void logOutEndsSession() {
        final String token = SignIn.as("13740000001");
        shadowOf(app).clearNextStartedActivities();
        final SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.rela_login_out).performClick();
        // Cancel leaves the token unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertEquals(token, Preference.getStringPreferences(app, "token", ""));

        set.findViewById(R.id.rela_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // The login intent appears asynchronously; peek waits without taking it off the queue,
        // leaving it for next.
        assertTrue(AppStart.idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null, 10000));
        assertEquals(LoginActivity.class.getName(), next(set));
        // Session keys become empty strings rather than null, and userImg returns to "0".
        for (String key : new String[]{"token", "phone", "userName", "gender"}) {
            assertEquals(key, "", Preference.getStringPreferences(app, key, null));
        }
        assertEquals("0", Preference.getStringPreferences(app, "userImg", null));

        // the server ended the session: a settings screen with the dead token (4001) leads to login
        Preference.saveStringPreferences(app, "token", token);
        Preference.saveStringPreferences(app, "phone", "13740000001");
        // Restoring the old token and phone is enough: the screen finishes by itself, toasts and
        // starts login.
        final SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(AppStart.idleUntil(again::isFinishing, 10000));
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(again));
    }
}
