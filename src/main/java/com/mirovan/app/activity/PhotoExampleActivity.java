/*
 * Runs a two-step capture flow: it first obtains the runtime permissions in needPermissions, then
 * takes a single AMap location fix, and only once both coordinates are set does the same check
 * launch the system camera, which writes to a named file. checkPermissions is the single entry
 * point. It is called from onResume while isNeedCheck is true and from the tv_earn_money button,
 * and it picks the next step from the permission state and from whether Longitude and Latitude are
 * still null. The location listener stores the fix. The camera result forwards the file path, the
 * coordinates and the two launch extras to PhotoComplete and closes this screen. isNeedCheck is
 * cleared after each prompt, fix request or camera return so that onResume does not re-run the
 * flow in a loop.
 */
package com.mirovan.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.mirovan.app.R;
import com.mirovan.app.dialog.LoadDialog;
import com.mirovan.app.dialog.PermissionDialog;
import com.mirovan.app.utils.AppManager;
import com.mirovan.app.utils.ImageUtils;
import com.mirovan.app.utils.L;
import com.mirovan.app.utils.T;
import com.mirovan.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoExampleActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_earn_money;
    /**
     * Name of the capture file, chosen just before the camera starts and read again in
     * onActivityResult to rebuild its path; null until the first capture.
     */
    String tempFileName = null;
    private LoadDialog lodingDialog;
    /**
     * Both stay null until a fix with error code 0 arrives; while either is null, checkPermissions
     * starts locating instead of opening the camera.
     */
    private Double Longitude = null;
    private Double Latitude = null;
    private AMapLocationClient locationClient = null;
    /**
     * Created eagerly and filled in by getDefaultOption, which returns this same object, so
     * startLocation reapplies these settings.
     */
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Gates the permission check in onResume. It is cleared whenever a prompt, fix request or
     * camera return would otherwise make the next onResume repeat that step, and it is set again
     * only when the user is sent to the app settings screen.
     */
    private boolean isNeedCheck = true;
    private boolean isTakePhoto = true;
    PermissionDialog permissionDialog;
    /**
     * Both come from the launching Intent and are passed unchanged to PhotoComplete; either is
     * null if its extra was absent.
     */
    private String taskId;
    private String iswiftNumber;

    /**
     * Checked together on each pass; if any are missing, all missing ones are requested at once
     * and nothing else happens until the user answers.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_photo_example);
        if (savedInstanceState != null) {
            tempFileName = savedInstanceState.getString("tempFileName");
            // Read back as Serializable so that a null Double (no fix yet) survives the round
            // trip; a missing key also yields null, which keeps the locate-first path.
            Longitude = (Double) savedInstanceState.getSerializable("Longitude");
            Latitude = (Double) savedInstanceState.getSerializable("Latitude");
            // Restored so a recreated instance makes the same choice about re-running
            // checkPermissions in onResume, for example true after being sent to the settings
            // screen.
            isNeedCheck = savedInstanceState.getBoolean("isNeedCheck");
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera can outlive this instance; its result needs the file name and the fix back.
        outState.putString("tempFileName", tempFileName);
        outState.putSerializable("Longitude", Longitude);
        outState.putSerializable("Latitude", Latitude);
        outState.putBoolean("isNeedCheck", isNeedCheck);
    }

    private void initView() {

        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        iswiftNumber = intent.getStringExtra("iswiftNumber");

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("拍照");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_earn_money = (TextView) findViewById(R.id.tv_earn_money);
        iv_back.setOnClickListener(this);
        tv_earn_money.setOnClickListener(this);
        // The client is built here but not started; locating begins only from checkPermissions
        // once every permission is granted.
        initLocation();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and after returning from the settings screen. onActivityResult runs
        // before onResume, so clearing the flag there stops a cancelled capture from relaunching
        // the camera straight away.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void initLocation() {
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Fills the shared locationOption field and returns that same object. setLocationProtocol is
     * static, so it applies at class level rather than to this option instance.
     */
    private AMapLocationClientOption getDefaultOption() {
        locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);// 可选，设置定位模式
        locationOption.setGpsFirst(false);// 可选，设置是否gps优先
        locationOption.setHttpTimeOut(30000);// 可选，设置网络请求超时时间
        locationOption.setInterval(10000);// 可选，设置定位间隔
        locationOption.setNeedAddress(false);// 可选，设置是否返回逆地理地址信息
        locationOption.setOnceLocation(true);// 可选，设置是否单次定位
        locationOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        locationOption.setSensorEnable(false);//可选，设置是否使用传感器
        return locationOption;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_earn_money:
                // Each tap advances the flow by one step: request permissions, then locate, then
                // open the camera once a fix is held.
                checkPermissions(needPermissions);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 is the camera capture started in checkPermissions.
            case 2:
                isNeedCheck = false;
                if (resultCode == Activity.RESULT_OK) {
                    // With EXTRA_OUTPUT set, the photo is written to the file named by
                    // tempFileName; the result Intent is not read, and the path is rebuilt from
                    // that name instead.
                    String intentURi = ImageUtils.getPicUri(tempFileName).getPath();
                    L.e("摄像头图片路径data = ", intentURi);
                    if (!TextUtils.isEmpty(intentURi)) {
                        Intent intent = new Intent(PhotoExampleActivity.this, PhotoComplete.class);
                        intent.putExtra("path", ImageUtils.getPicUri(tempFileName).getPath());
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("iswiftNumber", iswiftNumber);
                        // The camera is opened only when both coordinates are set, so these carry
                        // the fix taken before capture; for example, a Double 31.2 becomes the
                        // text "31.2".
                        intent.putExtra("locLong", String.valueOf(Longitude));
                        intent.putExtra("locLat", String.valueOf(Latitude));
                        startActivity(intent);
                        // Finishing here means going back from PhotoComplete skips this screen.
                        finish();
                    } else {
                        T.showShort(this, "暂无照片！");
                    }
                }
                break;
        }
    }

    private void startLocation() {
        // A new non-cancelable dialog is made on each call, and its close icon has an empty
        // listener, so it is dismissed only from onLocationChanged when a non-null result arrives.
        lodingDialog = new LoadDialog(this);
        lodingDialog.setCancelable(false);
        lodingDialog.tv_message.setVisibility(View.VISIBLE);
        lodingDialog.tv_message.setText("定位中...");
        lodingDialog.iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lodingDialog.show();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // The dialog is dismissed for any non-null result, whether it succeeded or failed; a
            // non-zero error code leaves the coordinates unchanged, so the next check locates
            // again.
            if (null != loc) {
                lodingDialog.stopDialog();
                //解析定位结果
                Utils.getLocationStr(loc);
                if (loc.getErrorCode() == 0) {
                    // Only a success stores coordinates, which switches the next checkPermissions
                    // call from locating to the camera; the camera is not opened automatically
                    // here.
                    Longitude = loc.getLongitude();
                    Latitude = loc.getLatitude();
                    L.e("Longitude--Latitude", String.valueOf(Longitude) + "  " + String.valueOf(Latitude));

                } else {
                    T.showShort(PhotoExampleActivity.this, "定位失败！");
                }
            }
        }
    };

    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Both are nulled after destroy, so nothing may use the client or the option after
            // onDestroy.
            locationClient = null;
            locationOption = null;
        }
    }

    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            // The answer arrives in onRequestPermissionsResult with PERMISSON_REQUESTCODE.
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        } else {
            if (Latitude == null || Longitude == null) {
                // Cleared before locating so that a later onResume does not start another location
                // request while this one is pending.
                isNeedCheck = false;
                startLocation();
            } else {
                if (ImageUtils.isHasCamera(getApplicationContext())) {
                    // A fresh file name is made for each capture. It must be set before the Intent
                    // is built, because both the camera output and onActivityResult derive the Uri
                    // from it.
                    tempFileName = ImageUtils.getPicName();
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            ImageUtils.getPicUri(tempFileName));
                    startActivityForResult(intent, 2);
                } else {
                    T.showShort(getApplicationContext(), "相机出问题！");
                }
            }

        }
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is queued if it is not granted, or if the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * Returns true for an empty array, which the platform delivers when the request is
     * interrupted, so no dialog appears in that case.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        L.e("requestCode = ", requestCode + "");
        if (requestCode == PERMISSON_REQUESTCODE) {
            // Cleared whatever the outcome, so the onResume after the system prompt does not
            // request again; after a full grant, the next step waits for a button tap.
            isNeedCheck = false;
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
            }
        }
    }

    private void showMissingPermissionDialog() {
        permissionDialog = new PermissionDialog(this);
        permissionDialog.tv_title2.setText("是否允许拍照和获取位置？");
        // The first button opens this app's settings page and re-arms the check for when the user
        // returns; the second button closes this screen.
        permissionDialog.setButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startAppSettings();
                isNeedCheck = true;
                permissionDialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                permissionDialog.dismiss();
                finish();
            }
        });
        permissionDialog.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme selects this app's details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.e("onDestroy = ", "true");
        lodingDialog = null;
        destroyLocation();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen on key-down; returning true for KEYCODE_BACK below keeps the
        // default handler from also acting on it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        // Other keys, such as volume, keep their usual handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }
}
