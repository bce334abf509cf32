/*
 * Robolectric tests of the three-step vehicle check. Step one takes the owner's name, ID number
 * and a driver's licence photo, step two the car details and a driving licence photo, and step
 * three a car photo and the submission to the test server. Photos come from a faked camera or
 * gallery, picked either through the CarCheckExample sample screen or through the step's own
 * ButtonDialog, and every saved path is read back from the shared CarCheckBean. The second test
 * recreates a screen while the camera is open and checks that the photo path is not lost.
 */
package com.mirovan.app;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.*;

import com.mirovan.app.activity.*;
import com.mirovan.app.http.*;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.model.CarCheckBean;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.Preference;
import com.mirovan.stub.AppStart;
import com.mirovan.stub.MediaScan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarCheckTest {
    /**
     * Shared singleton that the steps write photo paths into; it outlives each test, so a test
     * resets or overwrites any path it asserts on.
     */
    private static final CarCheckBean BEAN = CarCheckBean.getInstance();

    /** A camera, and MediaStore's scanner, asked about the file Uri sent to it. */
    static void camera() {
        // Declares a camera feature so the steps offer the camera, and registers MediaScan under
        // the media authority for MediaStore calls.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaScan.class, "media");
    }

    /** Opens the sample screen that the step starts for a result; checks its sample. */
    private static CarCheckExample sample(Activity a, int sample) {
        // tv_add_pic starts CarCheckExample for a result; the test builds that screen from the
        // recorded intent and checks its sample image by resource id.
        a.findViewById(R.id.tv_add_pic).performClick();
        CarCheckExample e = Robolectric.buildActivity(CarCheckExample.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(sample, shadowOf(e.findViewById(R.id.iv_example).getBackground()).getCreatedFromResId());
        return e;
    }

    /** The same screen made again from what it saved, as when the system drops it behind the camera. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreated(T a) {
        Bundle saved = new Bundle();
        // onSaveInstanceState is protected, so it is called by reflection to fill the bundle that
        // the new instance is created from.
        ReflectionHelpers.callInstanceMethod(a, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, saved));
        // The new instance goes through create and start without resume, which is the state a
        // screen is in when a result arrives.
        return (T) Robolectric.buildActivity(a.getClass(), a.getIntent()).create(saved).start().get();
    }

    /** The camera writes a 2400x1800 photo where it was asked; returns it. */
    private static File shot(Intent camera) throws Exception {
        // Writes the photo to the path in the EXTRA_OUTPUT Uri, where the app asked the camera to
        // put it.
        return png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
    }

    private static File png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 2400x1800 makes revitionImageSize sample by 4, which is why the preview checks
            // expect a width of 600.
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Takes a photo with the camera (gallery == null) or picks the named gallery file, through the
     * sample screen (sample != 0) or the step's own dialog; checks it is saved and shown a quarter as wide.
     */
    private static String photo(Activity a, String gallery, int sample) throws Exception {
        boolean camera = gallery == null;
        Activity picker = a;
        // With a sample screen, the photo buttons are on that screen; otherwise the step shows a
        // ButtonDialog whose first button is the camera and whose second is the gallery.
        if (sample != 0) {
            picker = sample(a, sample);
            picker.findViewById(camera ? R.id.tv_take_photo : R.id.tv_gallery).performClick();
        } else {
            a.findViewById(R.id.tv_add_pic).performClick();
            ShadowDialog.getLatestDialog().findViewById(camera ? R.id.tv_dialog_ok : R.id.tv_dialog_cancel).performClick();
        }
        Intent req = shadowOf(picker).getNextStartedActivityForResult().intent;
        File f = camera ? shot(req) : png(new File(RuntimeEnvironment.getApplication().getCacheDir(), gallery));
        // A camera result carries no data because the file already sits at EXTRA_OUTPUT; a gallery
        // result carries a file Uri to the picked image.
        shadowOf(picker).receiveResult(req, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(f)));
        ShadowLooper.idleMainLooper();
        // The sample screen must finish, and its result code and intent are forwarded by hand to
        // the step screen.
        if (picker != a) {
            assertTrue(picker.isFinishing());
            shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        // 600 is 2400 divided by the sample size 4.
        assertEquals(600, ((ImageView) a.findViewById(R.id.iv_pic)).getDrawable().getIntrinsicWidth());
        // The saved copy keeps the source's base name and replaces any extension with .jpg, so
        // car.png becomes car.jpg and licence becomes licence.jpg.
        assertTrue(new File(ImageUtils.getPicDir(), f.getName().replaceAll("\\.\\w+$", "") + ".jpg").exists());
        return f.getPath();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the next started screen has the expected type, then builds it from the same
        // intent so its extras carry over.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, Object... idsAndTexts) {
        // Arguments come in pairs of view id and text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    @Test
    public void threeStepsReachServer() throws Exception {
        AppStart.host();
        String me = "13750000001", token = SignIn.as(me);
        camera();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rela_car_auth).performClick();
        CarCheck one = next(main, CarCheck.class);
        // Clears any driver licence path left by another test so that the missing-photo refusal
        // can be reached.
        BEAN.setPath_driver_license(null);
        // Drops the screens started so far, so the later assertNull only sees what the refused
        // clicks started.
        shadowOf(one).clearNextStartedActivities();
        // Each row is name, ID number and expected toast: an empty name, an empty ID, a 17-digit
        // ID, and then valid fields with no photo.
        String[][] refused = {{"", "", "请输入车主姓名！"}, {"A", "", "请输入身份证号码!"},
                {"A", "31010119900101123", "请输入正确的身份证号!"}, {"陈五", "310101199001011234", "请选择图片！"}};
        for (String[] c : refused) {
            type(one, R.id.et_car_master, c[0], R.id.et_id_card, c[1]);
            one.findViewById(R.id.tv_next).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts may open step two.
        assertNull(shadowOf(one).getNextStartedActivity());
        // the sample screen asks for the camera and storage; refused, it offers the settings
        CarCheckExample refusedSample = sample(one, R.mipmap.check_driver_bg);
        refusedSample.findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(refusedSample).getLastRequestedPermission();
        // Denies all three requested permissions (-1 is PERMISSION_DENIED), which must bring up a
        // showing PermissionDialog.
        refusedSample.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog && ShadowDialog.getLatestDialog().isShowing());
        // Grants the same permissions so that the photo calls below can go through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Each new photo replaces the previous path in the bean, from the camera here and from the
        // gallery on the next line.
        assertEquals(photo(one, null, R.mipmap.check_driver_bg), BEAN.getPath_driver_license());
        assertEquals(photo(one, "a.b/licence", R.mipmap.check_driver_bg), BEAN.getPath_driver_license()); // no extension
        one.findViewById(R.id.tv_next).performClick();
        CarCheckSecond two = next(one, CarCheckSecond.class);
        // These values come back from the server check at the end of the test.
        type(two, R.id.tv_car_num, "沪A12345", R.id.et_belong, "个人", R.id.et_car_brand, "大众", R.id.et_register_time, "2016-01-01");
        assertEquals(photo(two, "driving", R.mipmap.check_driving_bg), BEAN.getPath_driving_license());
        assertEquals(photo(two, "car.png", R.mipmap.check_driving_bg), BEAN.getPath_driving_license());
        two.findViewById(R.id.tv_next).performClick();
        CarCheckThree three = next(two, CarCheckThree.class);
        assertEquals(photo(three, "car", 0), BEAN.getPath_car());
        three.findViewById(R.id.tv_add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        // Delivers a gallery result without an image Uri; the step must survive it and still
        // accept the camera photo that follows.
        shadowOf(three).receiveResult(shadowOf(three).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()); // no image
        assertEquals(photo(three, null, 0), BEAN.getPath_car());
        // Submits with the valid token and waits for the success toast.
        submit(three, "upload success!");
        final String[] got = new String[1]; // what the server holds
        // Reads the stored record back through MainHttp.checkStatus; the handler keeps either the
        // raw reply or the failure code.
        new MainHttp().checkStatus(me, token, new ResponseHandler() {
            public void onSuccess(String raw) { got[0] = raw; }
            public void onFailure(String code) { got[0] = code; }
        });
        assertTrue(AppStart.idleUntil(() -> got[0] != null, 10000));
        JSONObject v = new JSONObject(got[0]).getJSONObject("data");
        String held = "";
        // Joins the fields in order and appends the number of images, which is one for each of the
        // three photo steps.
        for (String k : "custName idCard carNum carBelong carBrand registerTime status".split(" ")) {
            held += v.getString(k) + " ";
        }
        assertEquals("陈五 310101199001011234 沪A12345 个人 大众 2016-01-01 0 3", held + v.getJSONArray("imgs").length());
        // With the stored token blanked, the server refuses and the failure toast must appear.
        Preference.saveStringPreferences(three, "token", ""); // the server refuses: 4002
        submit(three, "upload failed!");
    }

    /** The system drops the sample screen, or step three, while the camera is open; the photo still comes back. */
    @Test
    public void cameraOutlivesTheScreen() throws Exception {
        AppStart.host();
        camera();
        // Grants camera and storage permissions up front so that no permission prompt interrupts
        // the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        CarCheckExample e = sample(Robolectric.buildActivity(CarCheck.class).setup().get(), R.mipmap.check_driver_bg);
        e.findViewById(R.id.tv_take_photo).performClick();
        File f = shot(shadowOf(e).getNextStartedActivityForResult().intent);
        // The old instance is replaced before the result arrives; the new one must restore the
        // pending photo path from its saved state.
        CarCheckExample e2 = recreated(e);
        // Delivers an OK camera result with no data straight to the recreated screen.
        shadowOf(e2).callOnActivityResult(2, Activity.RESULT_OK, null);
        // The sample screen hands back the photo path in its path extra.
        assertEquals(f.getPath(), shadowOf(e2).getResultIntent().getStringExtra("path"));

        CarCheckThree three = Robolectric.buildActivity(CarCheckThree.class).setup().get();
        three.findViewById(R.id.tv_add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        f = shot(shadowOf(three).getNextStartedActivityForResult().intent);
        // Step three is checked the same way: the recreated screen must store the path in the bean
        // and show the 600-wide preview.
        CarCheckThree three2 = recreated(three);
        shadowOf(three2).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(f.getPath(), BEAN.getPath_car());
        assertEquals(600, ((ImageView) three2.findViewById(R.id.iv_pic)).getDrawable().getIntrinsicWidth());
    }

    private static void submit(CarCheckThree three, String toast) {
        // Clearing the old toasts keeps the wait from matching a message left over from an earlier
        // submit.
        ShadowToast.reset();
        three.findViewById(R.id.tv_commit_check).performClick();
        // Passes once the expected toast shows up within ten seconds, whether the submit succeeds
        // or fails.
        assertTrue(AppStart.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
