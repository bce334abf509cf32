/*
 * Drives LoginActivity through its phone check, SMS code request, resend countdown, sign-in and
 * refusals. It reads the results from toasts, started intents, the button text and stored
 * preferences. Each test that requests a code ends with SignIn.stopCountdown. Asynchronous results
 * are awaited through AppStart.idleUntil with a timeout. The last test checks that a LoginActivity
 * destroyed before any request keeps its flag_send false when another screen later requests a
 * code.
 */
package com.mirovan.app;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mirovan.app.activity.LoginActivity;
import com.mirovan.app.activity.RegisterActivity;
import com.mirovan.app.utils.Preference;
import com.mirovan.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity: SMS code, countdown, sign-in, refusals, agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The Robolectric application: the sign-in writes its preferences, and the tests read its
     * queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null for a key that was never written; emptyOrWrongCodeIsRefused relies on this to
     * prove no token was saved.
     */
    private String pref(String key) {
        return Preference.getStringPreferences(app, key, null);
    }

    /**
     * The toast arrives asynchronously, so this polls up to 10 s for the latest toast to equal the
     * text instead of reading it once.
     */
    private static boolean toast(String text) {
        return AppStart.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void signsInWithTheSmsCode() {
        AppStart.host();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement link starts RegisterActivity. Building that activity from the same intent
        // shows the agreement, whose first line is its title.
        login.findViewById(R.id.tv_agree).performClick();
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(".activity.RegisterActivity", agreement.getComponent().getShortClassName());
        assertTrue(AppStart.screenText(Robolectric.buildActivity(RegisterActivity.class, agreement).setup().get()).startsWith("用户协议\n"));
        EditText phone = login.findViewById(R.id.et_phone_number);
        TextView get = login.findViewById(R.id.tv_get_sms);
        // Ten digits are refused with a toast; eleven digits pass the check and start the
        // countdown.
        phone.setText("1370000041");
        get.performClick();
        assertEquals("您输入的手机号码不正确！", ShadowToast.getTextOfLatestToast());
        phone.setText("13700000411");
        get.performClick();
        // Right after the click the button is disabled and reads 30, and it must step to 29 within
        // 3 s.
        assertFalse(get.isClickable());
        assertEquals("重新发送(30)", get.getText().toString());
        assertTrue(toast("验证码已经发送"));
        assertTrue(AppStart.idleUntil(() -> "重新发送(29)".equals(get.getText().toString()), 3000));

        ((EditText) login.findViewById(R.id.et_sms_number)).setText(SignIn.lastSmsCode());
        // Signing in with the code parsed from the SMS log finishes the screen and starts
        // MainActivity.
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppStart.idleUntil(login::isFinishing, 10000));
        assertEquals(".MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        // The token is non-empty and the phone is stored as typed; name and gender are empty
        // strings, so their concatenation is empty.
        assertFalse(pref("token").isEmpty());
        assertEquals("13700000411", pref("phone"));
        assertEquals("0", pref("userImg")); // a new user: no picture, name nor gender yet
        assertEquals("", pref("userName") + pref("gender"));
        SignIn.stopCountdown(login);
    }

    @Test
    public void emptyOrWrongCodeIsRefused() {
        LoginActivity login = SignIn.requestCode("13700000412");
        assertTrue(toast("验证码已经发送"));
        // An empty code is refused at once, so the latest toast can be read without waiting.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_sms_number)).setText("0000".equals(SignIn.lastSmsCode()) ? "1111" : "0000");
        // The wrong code always differs from the delivered one: 0000, or 1111 when 0000 is the
        // real code. That refusal comes asynchronously and leaves the screen open with no token
        // stored.
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(toast("验证码错误！"));
        assertFalse(login.isFinishing());
        assertNull(pref("token"));
        SignIn.stopCountdown(login);
    }

    @Test
    public void closedScreenHearsNoMoreCodes() throws ReflectiveOperationException {
        AppStart.host();
        // Created and destroyed before any code is requested; a second screen then requests one.
        LoginActivity closed = Robolectric.buildActivity(LoginActivity.class).setup().destroy().get();
        SignIn.stopCountdown(SignIn.requestCode("13700000413"));
        // flag_send is private, so it is read by reflection.
        Field sent = LoginActivity.class.getDeclaredField("flag_send");
        sent.setAccessible(true);
        assertFalse(sent.getBoolean(closed));
    }
}
