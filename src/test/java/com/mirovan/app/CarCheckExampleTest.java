package com.mirovan.app;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.mirovan.app.activity.CarCheckExample;
import com.mirovan.stub.AppStart;
import com.mirovan.app.dialog.PermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckExampleTest {

    /** Opens the screen; checks its sample. */
    private static CarCheckExample open(String type, int sample) {
        CarCheckExample a = Robolectric.buildActivity(CarCheckExample.class, new Intent().putExtra("check_type", type)).setup().get();
        assertEquals(sample, shadowOf(a.findViewById(R.id.iv_example).getBackground()).getCreatedFromResId());
        return a;
    }

    /** Answers the button's request; checks RESULT_OK and the path; gives the request's action. */
    private static String answer(CarCheckExample a, int button, Intent data, String path) {
        a.findViewById(button).performClick();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK);
        assertEquals(path != null ? path : ((Uri) req.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                shadowOf(a).getResultIntent().getStringExtra("path"));
        return req.getAction();
    }

    @Test
    public void refusalCameraGallery() {
        AppStart.host();
        CarCheckTest.camera();
        CarCheckExample a = open("driving", R.mipmap.check_driving_bg);
        a.findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        int no = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{no, no, no});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog && ShadowDialog.getLatestDialog().isShowing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(a, R.id.tv_take_photo, null, null));
        CarCheckExample b = open("driver", R.mipmap.check_driver_bg);
        Uri car = Uri.parse("file:///sdcard/car.jpg");
        assertEquals(Intent.ACTION_PICK, answer(b, R.id.tv_gallery, new Intent().setData(car), car.getPath()));
    }
}
