package com.mirovan.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mirovan.app.model.CommitTaskBean;
import com.mirovan.app.model.TaskMessageBean;
import com.mirovan.stub.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every activity of the manifest is created from an intent carrying the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void everyManifestActivityStarts() throws Exception {
        AppStart.host();
        SignIn.as("13700009999");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.mirovan.app", PackageManager.GET_ACTIVITIES).activities;
        assertTrue(activities.length >= 22);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)
                    .putExtra("task_id", "1001").putExtra("wuliao_name", "可口可乐车身广告")
                    .putExtra("taskId", "1002").putExtra("swiftNumber", "SW0013").putExtra("iswiftNumber", "SW0013")
                    .putExtra("check_type", "driver").putExtra("path", photo.getPath())
                    .putExtra("locLong", "121.5").putExtra("locLat", "31.2")
                    .putExtra("ali_account", "a@b.com").putExtra("amount", "10").putExtra("custName", "张三")
                    .putExtra("side_length", 200).setData(Uri.fromFile(photo))
                    .putExtra("TaskMessageBean", new TaskMessageBean("", "可口可乐车身广告", "300", "30", "1001", "1"))
                    .putExtra("CommitTaskBean", new CommitTaskBean("", "可口可乐车身广告", "300", "30", "张三", "13800000001", "上海市"));
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertFalse(info.name, AppStart.screenText(activity).isEmpty());
            AppStart.idleUntil(() -> false, 200);
        }
    }
}
