package com.mirovan.app;

import android.widget.EditText;
import android.widget.TextView;

import com.mirovan.app.activity.LoginActivity;
import com.mirovan.app.utils.Preference;
import com.mirovan.stub.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/** Test helper: signs in through LoginActivity with the code that the SMS stand-in delivered. */
public final class SignIn {

    private SignIn() {
    }

    /** The code of the newest SMS text in the log, or null. */
    public static String lastSmsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        if (logs.isEmpty()) {
            return null;
        }
        // The last four-digit run in the newest SMSSDK line, with any non-digits after it; null
        // when the line holds none.
        Matcher m = Pattern.compile("(\\d{4})\\D*$").matcher(logs.get(logs.size() - 1).msg);
        return m.find() ? m.group(1) : null;
    }

    /** Asks LoginActivity for a code for the phone and waits until the SMS text arrives and the screen says so. */
    public static LoginActivity requestCode(String phone) {
        AppStart.host();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        // Counts taken before the click, so only a new SMS line plus a new toast count as arrival.
        final int sent = ShadowLog.getLogsForTag("SMSSDK").size(), toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.tv_get_sms).performClick();
        assertTrue("SMS code", AppStart.idleUntil(() -> ShadowLog.getLogsForTag("SMSSDK").size() > sent
                && ShadowToast.shownToastCount() > toasts, 10000));
        return login;
    }

    /** Signs in as the phone; returns the stored token. */
    public static String as(String phone) {
        LoginActivity login = requestCode(phone);
        // The old token is read first; sign-in counts only when it changes. A server returning the
        // same token would make the wait time out.
        final String old = Preference.getStringPreferences(RuntimeEnvironment.getApplication(), "token", "");
        ((EditText) login.findViewById(R.id.et_sms_number)).setText(lastSmsCode());
        login.findViewById(R.id.tv_login).performClick();
        assertTrue("signed in", AppStart.idleUntil(() -> !Preference.getStringPreferences(
                RuntimeEnvironment.getApplication(), "token", old).equals(old), 10000));
        stopCountdown(login);
        return Preference.getStringPreferences(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** Ends LoginActivity's 30 s countdown thread, so that it posts nothing into later tests. */
    public static void stopCountdown(final LoginActivity login) {
        final TextView button = (TextView) login.findViewById(R.id.tv_get_sms);
        // The result is not asserted, so a countdown that will not stop does not fail the caller.
        AppStart.idleUntil(() -> {
            try {
                Field i = LoginActivity.class.getDeclaredField("i");
                i.setAccessible(true);
                // Setting the counter to 0 ends the loop at its next tick. It is repeated until
                // the button shows its idle text again.
                i.setInt(login, 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return "获取验证码".contentEquals(button.getText());
        }, 3000);
    }
}
