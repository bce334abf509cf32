/*
 * Robolectric tests of EditDataActivity: picking an avatar by camera or gallery, cropping it in
 * ClipHeaderActivity, choosing gender and saving name, gender and image URL into Preference.
 * pick() opens the source chooser and returns the request it launched; after the source's result
 * is fed back, crop() finishes the ClipHeaderActivity that follows and returns the crop to the
 * editor. The tests share the application's preferences, permission grants and queue of started
 * activities, and setUp runs before each one.
 */
package com.mirovan.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirovan.app.activity.ClipHeaderActivity;
import com.mirovan.app.activity.EditDataActivity;
import com.mirovan.app.dialog.ChoosePhotoDialog;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.utils.Preference;
import com.mirovan.stub.AppStart;
import com.mirovan.stub.MediaScan;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditDataTest {
    /**
     * The order matters: assertArrayEquals compares it with the activity's request position by
     * position.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Application app;

    @Before
    public void setUp() {
        AppStart.host();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaScan.class, "media");
    }

    /**
     * Creates parent directories first, since the camera's output path may point into a directory
     * that does not exist yet.
     */
    private static void jpeg(File file, int w, int h) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the avatar, picks 0 camera or 1 gallery; returns the request. */
    private static ShadowActivity.IntentForResult pick(EditDataActivity edit, int choice) {
        // Choice 0 taps tv_dialog_ok (camera) and any other value taps tv_dialog_cancel (gallery).
        edit.findViewById(R.id.iv_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice == 0 ? R.id.tv_dialog_ok : R.id.tv_dialog_cancel).performClick();
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    /** Crops in ClipHeaderActivity, hands the square back; returns its path. */
    private static String crop(EditDataActivity edit) {
        ShadowActivity.IntentForResult clip = shadowOf(edit).getNextStartedActivityForResult();
        // The crop screen must be started for result with request code 102 and side_length 200;
        // one string checks all three.
        assertEquals(ClipHeaderActivity.class.getName() + " 102 200", clip.intent.getComponent().getClassName()
                + " " + clip.requestCode + " " + clip.intent.getIntExtra("side_length", 0));
        ClipHeaderActivity c = Robolectric.buildActivity(ClipHeaderActivity.class, clip.intent).setup().get();
        // Runs the real ClipHeaderActivity and takes the result intent its confirm button sets.
        c.findViewById(R.id.tv_sure).performClick();
        Intent result = shadowOf(c).getResultIntent();
        shadowOf(edit).receiveResult(clip.intent, Activity.RESULT_OK, result);
        // The condition is never true, so this just runs the looper for 200 ms while the cropped
        // avatar loads.
        AppStart.idleUntil(() -> false, 200);
        // The avatar is a RoundedDrawable; its source bitmap is 200×200, matching side_length.
        Bitmap head = ((RoundedDrawable) ((ImageView) edit.findViewById(R.id.iv_head)).getDrawable()).getSourceBitmap();
        assertEquals("200x200", head.getWidth() + "x" + head.getHeight());
        // Returns the cropped file's path so the first test can check that saving deletes it.
        return result.getData().getPath();
    }

    @Test
    public void editProfileWithGalleryAvatar() throws IOException {
        SignIn.as("13740000010");
        shadowOf(app).clearNextStartedActivities(); // the sign-in's own MainActivity
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        main.findViewById(R.id.tv_edit).performClick();
        // Opens the editor from the very intent MainActivity started.
        final EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the looper for 500 ms so the editor's own loading settles before the taps.
        AppStart.idleUntil(() -> false, 500);

        // the avatar first asks for what it lacks
        edit.findViewById(R.id.iv_head).performClick();
        // Without permissions the first avatar tap requests all three, and no chooser opens.
        assertArrayEquals(PERMS, shadowOf(edit).getLastRequestedPermission().requestedPermissions);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChoosePhotoDialog);
        edit.onRequestPermissionsResult(0, PERMS, new int[]{-1, -1, -1}); // refused: a dialog points to the settings
        // The title field is read straight from the dialog.
        assertEquals("是否允许拍照和读取手机？", ((PermissionDialog) ShadowDialog.getLatestDialog()).tv_title2.getText().toString());
        // Granted now, so the next avatar tap opens the chooser directly.
        shadowOf(app).grantPermissions(PERMS);

        File picture = new File(app.getCacheDir(), "gallery.jpg");
        // A 400×300 landscape picture, so the crop has to produce a 200×200 square from it.
        jpeg(picture, 400, 300);
        ShadowActivity.IntentForResult gallery = pick(edit, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // crop() expects the next started activity to be the crop screen, so this unrelated result
        // must start nothing.
        shadowOf(edit).callOnActivityResult(321, Activity.RESULT_OK, new Intent()); // no image: nothing to crop
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String cropped = crop(edit);

        ((EditText) edit.findViewById(R.id.et_name)).setText("新车主");
        edit.findViewById(R.id.rela_sex).performClick();
        TextView female = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel);
        // The dialog's OK reads "男" and its cancel "女".
        assertEquals("男女", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok)).getText()
                + "" + female.getText());
        female.performClick();
        assertEquals("女", text(edit, R.id.et_sex));

        // Saving uploads the avatar and stores the profile before finishing.
        edit.findViewById(R.id.tv_complete).performClick();
        assertTrue(AppStart.idleUntil(edit::isFinishing, 10000));
        assertEquals("新车主", Preference.getStringPreferences(app, "userName", ""));
        assertEquals("女", Preference.getStringPreferences(app, "gender", ""));
        final String img = Preference.getStringPreferences(app, "userImg", "");
        assertTrue(img, img.startsWith("http://203.0.113.10:8080/upload/"));
        // The cropped file is deleted once it has been uploaded.
        assertFalse(new File(cropped).exists());

        // Pausing and resuming makes MainActivity read the saved profile again.
        mc.pause().resume();
        assertEquals("新车主", text(main, R.id.tv_user_name));
        final ImageView head = (ImageView) main.findViewById(R.id.iv_head);
        // it shows the uploaded picture
        final MemoryCache loaded = ImageLoader.getInstance().getMemoryCache();
        // The image loader's memory-cache keys are the URL followed by "_" and a size; this checks
        // that the bitmap cached for the uploaded URL is the one shown as the avatar.
        assertTrue(AppStart.idleUntil(() -> loaded.keys().stream().anyMatch(k -> k.startsWith(img + "_")
                && loaded.get(k) == ((RoundedDrawable) head.getDrawable()).getSourceBitmap()), 10000));
    }

    @Test
    public void showsStoredThenServerProfileCropsCameraPictureAndRefusesEmptyName() throws IOException {
        SignIn.as("13800000001"); // only read: nothing is saved
        // The stored values are shown on create, before the server replies.
        Preference.saveStringPreferences(app, "userName", "旧名字");
        Preference.saveStringPreferences(app, "gender", "女");
        shadowOf(app).grantPermissions(PERMS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Only create() runs here, so the stored values can be checked before start and resume
        // fetch the server profile.
        ActivityController<EditDataActivity> c = Robolectric.buildActivity(EditDataActivity.class).create();
        final EditDataActivity edit = c.get();
        assertEquals("旧名字女", text(edit, R.id.et_name) + text(edit, R.id.et_sex));
        c.start().resume().visible();
        // The server's values replace the stored ones within 10 s.
        assertTrue(AppStart.idleUntil(() -> text(edit, R.id.et_name).equals("张师傅"), 10000));
        assertEquals("男", text(edit, R.id.et_sex));
        // The server's image URL is saved into the preferences.
        assertEquals("http://203.0.113.10:8080/img/head.png", Preference.getStringPreferences(app, "userImg", ""));

        // Permissions are granted and a camera is declared, so the tap opens the chooser at once.
        ShadowActivity.IntentForResult camera = pick(edit, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 300×500 portrait photo, cropped to a square in the same way as the gallery picture.
        jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(edit);
        camera = pick(edit, 0); // the system drops the screen behind the camera
        EditDataActivity again = CarCheckTest.recreated(edit);
        // The output path read from the intent of the dropped screen is where the recreated screen
        // must look.
        jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500);
        // The camera result arrives with request code 2 and null data.
        shadowOf(again).callOnActivityResult(2, Activity.RESULT_OK, null);
        crop(again);

        ((EditText) edit.findViewById(R.id.et_name)).setText("");
        // An empty name is refused with a toast and the screen stays open.
        edit.findViewById(R.id.tv_complete).performClick();
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
