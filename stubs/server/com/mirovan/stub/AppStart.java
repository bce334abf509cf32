// Stand-in for the device that hosts the app (test sources, not app code): the start command and the tests run under it.
package com.mirovan.stub;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirovan.app.MainActivity;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app (the README's start command): Robolectric creates
 * MiroVanApp and then the launcher activity, MainActivity, against the stand-in server, and the
 * texts that the screen shows are printed. The tests use the same start and waits.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Starts the stand-in server (once per JVM) and points the proxy and ACRA's reports at it. The
     * device has an SD card, so the app's files go to Robolectric's temporary external storage.
     */
    public static int host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initAppDataDir");
        int port = StubServer.start();
        ACRA.getConfig().setFormUri("http://127.0.0.1:" + port + "/api/appLog");
        return port;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
    }

    /** The visible texts of the activity's views, one a line, after a layout pass. */
    public static String screenText(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("[图片] ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() {
        host();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(com.mirovan.app.R.id.list_task);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        idleUntil(() -> screenText(activity).contains("[图片]"), 5000);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(screenText(activity));
    }
}
